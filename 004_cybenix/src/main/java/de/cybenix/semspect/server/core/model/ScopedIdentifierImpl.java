/*
 * Pairs a root scope with a scope identifier and renders them as one string, leaving the scope out
 * when it is the root. Equality and hashing use both parts as objects. Ordering and toString use
 * only the rendered string.
 */
package de.cybenix.semspect.server.core.model;

import java.util.Objects;

import javax.annotation.Nonnull;

public class ScopedIdentifierImpl implements ScopedIdentifier {

   private final RootScope scope;

   private final ScopeIdentifier scopeId;


   public ScopedIdentifierImpl(final RootScope scope, final ScopeIdentifier scopeId)
   {
      this.scope = scope;
      this.scopeId = scopeId;
   }

   @Override
   public String asString() {
      // Example: scopeId "a" under the root scope renders as "a", and under a scope "s" it renders
      // as "a|s".
      if (scope.isRoot()) {
         return scopeId.asString();
      }
      return scopeId.asString() + "|" + scope.asString();
   }

   @Override
   public boolean equals(final Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      ScopedIdentifierImpl that = (ScopedIdentifierImpl) o;
      // Compares the two parts as objects, so two instances with the same rendered string can
      // still differ.
      return Objects.equals(scope, that.scope) && Objects.equals(scopeId, that.scopeId);
   }

   @Override
   public int hashCode() {
      return Objects.hash(scope, scopeId);
   }

   public int compareToScoped(@Nonnull final Identifier other)
   {
      // Plain lexicographic comparison of the rendered strings, so "a" sorts before "a|s". other
      // may be any Identifier.
      return asString().compareTo(other.asString());
   }

   @Override
   public RootScope getScope() {
      return scope;
   }

   @Override
   public ScopeIdentifier getScopeId() {
      return scopeId;
   }

   @Override
   public String toString() {
      // Returns the same text as asString.
      return asString();
   }

   @Override
   public int compareTo(@Nonnull final Identifier o) {
      return compareToScoped(o);
   }
}
