/*
 * Identifier that forwards its string form, toString and ordering to a delegate. Equality also
 * requires the exact WrappedIdentifier class.
 */
package de.cybenix.semspect.server.core.model;

import java.util.Objects;

import javax.annotation.Nonnull;

public class WrappedIdentifier implements Identifier {

   private final Identifier delegate;

   public WrappedIdentifier(final Identifier delegate) {
      this.delegate = delegate;
   }

   @Override
   public String asString() {
      return delegate.asString();
   }

   @Override
   public String toString() {
      return delegate.toString();
   }

   @Override
   public boolean equals(final Object o) {
      if (this == o) return true;
      // Because of the class check, a wrapper never equals the bare identifier it wraps.
      if (o == null || getClass() != o.getClass()) return false;
      WrappedIdentifier that = (WrappedIdentifier) o;
      return Objects.equals(delegate, that.delegate);
   }

   @Override
   public int hashCode() {
      return Objects.hash(delegate);
   }

   public int compareToDelegate(@Nonnull final Identifier other)
   {
      // Compares the delegate with other. When other is itself a wrapper, it is passed on
      // unchanged.
      return delegate.compareTo(other);
   }

   @Override
   public int compareTo(@Nonnull final Identifier o) {
      return compareToDelegate(o);
   }
}
