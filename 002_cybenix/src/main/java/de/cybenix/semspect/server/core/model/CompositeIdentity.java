/*
 * Marker subtype of Category2 for ids built from several parts.
 */
package de.cybenix.semspect.server.core.model;

public interface CompositeIdentity extends Category2 {
}
