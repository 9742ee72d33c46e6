/*
 * Dossier definition keyed by one literal type. Equality, hashing and ordering all use that type
 * alone, and isTextual marks which literal types are treated as text.
 */
package de.cybenix.semspect.server.backend.rdf.dossier.definition;

import de.cybenix.rdf.LiteralType;
import de.cybenix.semspect.server.core.model.dossier.definition.UndefinableDefinition;

import java.util.Objects;

public class PropertyDossierKey
      implements UndefinableDefinition, Comparable {

   private final LiteralType property;

   public PropertyDossierKey(LiteralType property) {
      this.property = property;
   }

   public LiteralType getProperty() {
      return property;
   }

   /**
    * The kinds whose filter values stay plain string literals.
    */
   @Override
   public boolean isTextual() {
      // Any type not listed returns false; for example BIG_DECIMAL, DATE and BOOLEAN do, although
      // ValueTypeResolver maps BOOLEAN to STRING.
      return switch (property) {
         case STRING, TIME, IRI, MIXED_LITERAL, MIXED_IRI_AND_LITERAL, UNDEFINED -> true;
         default -> false;
      };
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      PropertyDossierKey key = (PropertyDossierKey) o;
      // Enum constants are singletons, so == matches equal literal types.
      return property == key.property;
   }

   @Override
   public int hashCode() {
      return Objects.hash(property);
   }

   public int compareProperty(PropertyDossierKey other) {
      // Orders keys by the enum's declaration order of their literal types.
      return this.property.compareTo(other.property);
   }

   @Override
   public int compareTo(Object other) {
      // The argument is cast to PropertyDossierKey, so comparing with any other class throws
      // ClassCastException.
      return compareProperty((PropertyDossierKey) other);
   }
}
