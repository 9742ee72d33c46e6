/*
 * Wraps an Identifier as a RootScope and passes asString and compareTo to it unchanged, while
 * equality also requires the other object to be exactly a RootScopeImpl.
 */
package de.cybenix.semspect.server.core.model;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Delegates text and ordering to a plain identifier. Equality needs both sides to be RootScopeImpl
 * with equal delegates.
 */
public class RootScopeImpl implements RootScope {

   private final Identifier delegate;

   public RootScopeImpl(final Identifier delegate) {
      this.delegate = delegate;
   }

   @Override
   public String asString() {
      return delegate.asString();
   }

   @Override
   public boolean equals(final Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      RootScopeImpl that = (RootScopeImpl) o;
      // Goes straight to the delegate's equals, so two wrappers count as equal exactly when their
      // delegates do.
      return delegate.equals(that.delegate);
   }

   @Override
   public int hashCode() {
      return Objects.hash(delegate);
   }

   @Override
   public String toString() {
      return "RootScopeImpl{" +
         "delegate=" + delegate +
         '}';
   }

   @Override
   public int compareTo(@Nonnull final Identifier o) {
      // The result is whatever the delegate's compareTo returns for o, and o may be any
      // Identifier; ordering therefore does not look at the wrapper class, although equality does.
      return delegate.compareTo(o);
   }
}
