/*
 * Orders every implementor by its identifier through raw Comparable.
 */
package de.cybenix.semspect.server.core.model;

public interface Keyed extends Comparable {

   Identifier getIdentifier();

   default int compareWith(final Keyed other) {
      return this.getIdentifier().compareTo(other.getIdentifier());
   }

   @Override
   default int compareTo(final Object o) {
      return compareWith((Keyed) o);
   }
}
