/*
 * LabeledEntity that holds an identifier, an optional label, description and image URL, and a list
 * of category concepts. Equality, hashing and ordering all depend on the identifier alone. The
 * remaining fields only feed the getters and toString.
 */
package de.cybenix.semspect.server.core.model;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.StringJoiner;

public class EntityImpl implements LabeledEntity {

   private final Identifier identifier;

   private final String label;

   private final String description;

   private final String imageUrl;

   /**
    * Stored and returned as passed, so changes the caller makes to this list show through
    * getCategories.
    */
   private final List<Concept> categories;

   public EntityImpl(final Identifier identifier, final String label, final String description, String imageUrl, final List<Concept> categories) {
      this.identifier = identifier;
      this.label = label;
      this.description = description;
      this.categories = categories;
      this.imageUrl = imageUrl;
   }

   /**
    * Builds the identifier from a numeric id via ModelFactory.identifierOf.
    */
   public static EntityImpl create(long id, String label, String description, String imageUrl, List<Concept> categories) {
      return new EntityImpl(ModelFactory.identifierOf(id), label, description, imageUrl, categories);
   }

   @Override
   public Optional<String> getLabel() {
      return Optional.ofNullable(label);
   }

   @Override
   public Optional<String> getDescription() {
      return Optional.ofNullable(description);
   }

   @Override
   public Optional<String> getImageUrl() {
      return Optional.ofNullable(imageUrl);
   }

   @Override
   public Collection<Concept> getCategories() {
      return categories;
   }

   @Override
   public Identifier getIdentifier() {
      return identifier;
   }

   @Override
   public int compareWith(final Keyed other) {
      // Orders by identifier only. Two entities with equal ids compare as 0 whatever their labels
      // are.
      return identifier.compareTo(other.getIdentifier());
   }

   @Override
   public boolean equals(final Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      EntityImpl entity = (EntityImpl) o;
      // Only the identifier counts: entities with the same id but different labels or descriptions
      // are equal.
      return Objects.equals(identifier, entity.identifier);
   }

   @Override
   public int hashCode() {
      // A null identifier hashes to 0, which stays consistent with Objects.equals treating two
      // null ids as equal.
      return identifier != null ? identifier.hashCode() : 0;
   }

   @Override
   public String toString() {
      // The image URL and categories are left out of this text.
      return new StringJoiner(", ", EntityImpl.class.getSimpleName() + "[", "]")
         .add("id=" + identifier)
         .add("label='" + label + "'")
         .add("description='" + description + "'")
         .toString();
   }

   /**
    * Casts to Keyed, so comparing with a non-Keyed object throws ClassCastException.
    */
   @Override
   public int compareTo(final Object o) {
      return compareWith((Keyed) o);
   }
}
