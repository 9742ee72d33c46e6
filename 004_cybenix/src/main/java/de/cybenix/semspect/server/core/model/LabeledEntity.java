package de.cybenix.semspect.server.core.model;

import de.cybenix.semspect.server.core.registry.KeyMapper;
import de.cybenix.semspect.server.core.registry.Labeler;

import java.util.Collection;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Entities in a database can have labels, descriptions and URI references to pictures describing them.
 */
public interface LabeledEntity extends SortableEntity, Labeled, Annotated {

   /**
    * Formats this entity from its label using the given {@code KeyMapper}.
    */
   default String formatWith(KeyMapper keys) {
      // Passes at most one label as a set. An absent label gives an empty set.
      return Labeler.describeWith(this, getLabel().stream().collect(Collectors.toSet()), keys);
   }

   /**
    * Optional label.
    */
   Optional<String> getLabel();

   /**
    * Description as string. Returns empty string if absent.
    */
   default String getDescriptionOrEmpty() {
      return getDescription().orElse("");
   }

   /**
    * Optional description.
    */
   Optional<String> getDescription();

   /**
    * Optional uri reference to an image, representing the entity.
    */
   Optional<String> getImageUrl();

   /**
    * Categories of this entity. EntityImpl returns its stored list directly.
    */
   Collection<Concept> getCategories();
}
