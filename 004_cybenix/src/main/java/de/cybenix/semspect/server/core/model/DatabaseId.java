/*
 * Locator that wraps an Identifier, forwarding its string form and ordering to it. Equality also
 * requires the exact same class.
 */
package de.cybenix.semspect.server.core.model;

import java.util.Objects;
import java.util.StringJoiner;

import javax.annotation.Nonnull;

public class DatabaseId implements Locator {

   private final Identifier databaseId;

   /**
    * Package-private, so only code in this package can create instances.
    */
   DatabaseId(final Identifier databaseId) {

      this.databaseId = databaseId;
   }

   @Override
   public boolean equals(final Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      // The class check means a DatabaseId never equals the raw identifier it wraps.
      DatabaseId that = (DatabaseId) o;
      return Objects.equals(databaseId, that.databaseId);
   }

   @Override
   public int hashCode() {
      return Objects.hash(databaseId);
   }

   @Override
   public String toString() {
      return new StringJoiner(", ", DatabaseId.class.getSimpleName() + "[", "]")
         .add("databaseId=" + databaseId)
         .toString();
   }

   @Override
   public String asString() {
      return databaseId.asString();
   }

   public int compareToDatabaseId(@Nonnull final Identifier other)
   {
      // Delegates to the wrapped identifier's compareTo, passing other through unchanged.
      return databaseId.compareTo(other);
   }

   @Override
   public int compareTo(@Nonnull final Identifier o) {
      return compareToDatabaseId(o);
   }
}
