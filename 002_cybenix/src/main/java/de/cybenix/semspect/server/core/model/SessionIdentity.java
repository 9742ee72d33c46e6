/*
 * Marker subtype of Category2 for session ids.
 */
package de.cybenix.semspect.server.core.model;

public interface SessionIdentity extends Category2 {

}
