/*
 * Identifier composed of a RootScope and a ScopeIdentifier, both exposed.
 */
package de.cybenix.semspect.server.core.model;

public interface ScopedIdentifier extends Identifier {
   
   RootScope getScope();

   ScopeIdentifier getScopeId();
}
