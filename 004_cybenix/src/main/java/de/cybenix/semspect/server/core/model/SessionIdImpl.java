/*
 * SessionIdentifier that wraps another Identifier and delegates its string form and ordering to
 * it.
 */
package de.cybenix.semspect.server.core.model;

import java.util.Objects;

import javax.annotation.Nonnull;

public class SessionIdImpl implements SessionIdentifier {

   private final Identifier delegate;

   public SessionIdImpl(final Identifier delegate) {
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
      SessionIdImpl that = (SessionIdImpl) o;
      // Calls equals on the delegate directly, so it needs a non-null delegate. Objects.equals
      // would accept null.
      return delegate.equals(that.delegate);
   }

   @Override
   public int hashCode() {
      return Objects.hash(delegate);
   }

   @Override
   public String toString() {
      return "SessionIdImpl{" +
         "delegate=" + delegate +
         '}';
   }

   public int compareToDelegate(@Nonnull final Identifier other) {
      // Compares the delegate with other, so the result follows the delegate's own compareTo.
      return delegate.compareTo(other);
   }

   @Override
   public int compareTo(@Nonnull final Identifier o) {
      return compareToDelegate(o);
   }
}
