/*
 * Marker Identifier subtype used as the inner part of a ScopedIdentifier.
 */
package de.cybenix.semspect.server.core.model;

public interface ScopeIdentifier extends Identifier {

}
