/*
 * Marker Identifier subtype that types session identifiers, implemented by SessionIdImpl.
 */
package de.cybenix.semspect.server.core.model;

public interface SessionIdentifier extends Identifier {
}
