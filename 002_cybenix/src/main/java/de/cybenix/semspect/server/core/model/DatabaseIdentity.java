/*
 * Marker subtype of Category2 for database ids.
 */
package de.cybenix.semspect.server.core.model;

public interface DatabaseIdentity extends Category2 {
}
