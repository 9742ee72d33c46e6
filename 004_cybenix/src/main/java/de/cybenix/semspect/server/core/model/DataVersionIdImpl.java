/*
 * Wraps another Identifier as a DataVersionId. It delegates its string form and ordering to the
 * wrapped value, and equality also requires the exact same class.
 */
package de.cybenix.semspect.server.core.model;

import java.util.Objects;
import java.util.StringJoiner;

import javax.annotation.Nonnull;

public class DataVersionIdImpl implements DataVersionId {

   private final Identifier dataVersionId;

   public DataVersionIdImpl(final Identifier dataVersionId) {
      this.dataVersionId = dataVersionId;
   }

   @Override
   public boolean equals(final Object o) {
      if (this == o) return true;
      // Because of the class check, this wrapper never equals the bare identifier it wraps, even
      // when both give the same asString.
      if (o == null || getClass() != o.getClass()) return false;
      DataVersionIdImpl that = (DataVersionIdImpl) o;
      return Objects.equals(dataVersionId, that.dataVersionId);
   }

   @Override
   public int hashCode() {
      return Objects.hash(dataVersionId);
   }

   @Override
   public String toString() {
      return new StringJoiner(", ", DataVersionIdImpl.class.getSimpleName() + "[", "]")
         .add("dataVersionId=" + dataVersionId)
         .toString();
   }

   @Override
   public String asString() {
      return dataVersionId.asString();
   }

   public int compareToDataVersion(@Nonnull final Identifier other)
   {
      // Compares the wrapped identifier with other, not this wrapper. Ordering therefore follows
      // the delegate's own compareTo.
      return dataVersionId.compareTo(other);
   }

   @Override
   public int compareTo(@Nonnull final Identifier o) {
      return compareToDataVersion(o);
   }
}
