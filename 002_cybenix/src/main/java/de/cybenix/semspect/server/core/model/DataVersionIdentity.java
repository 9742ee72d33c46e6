/*
 * Marker subtype of Category2 for data-version ids.
 */
package de.cybenix.semspect.server.core.model;

public interface DataVersionIdentity extends Category2 {
}
