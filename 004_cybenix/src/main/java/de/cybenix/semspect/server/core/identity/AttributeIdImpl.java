/*
 * Represents an attribute as a dossier entry keyed by one identifier and carrying an image URL.
 * Identity, hashing and ordering all go by the identifier alone, so two instances with different
 * image URLs are equal and sort together.
 */
package de.cybenix.semspect.server.core.identity;

import de.cybenix.semspect.server.core.model.Dossier;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.IdCollection;
import de.cybenix.semspect.server.core.model.IdSet;
import de.cybenix.semspect.server.core.model.Keyed;

import java.util.Collections;
import java.util.Objects;

import javax.annotation.Nonnull;

public class AttributeIdImpl implements Dossier {

  private final Identifier attributeId;
  private final String imageUrl;

  public AttributeIdImpl(Identifier attributeId, String imageUrl) {
    this.attributeId = attributeId;
    this.imageUrl = imageUrl;
  }

  @Override
  public Identifier getIdentifier() {
    return attributeId;
  }

  /**
   * The definition is a one-element set that holds only this attribute's own identifier.
   */
  @Override
  public IdSet getDefinition() {
    return IdCollection.fromCollection(Collections.singleton(getIdentifier()));
  }

  @Override
  public String getImageUrl() {
    return imageUrl;
  }

  @Override
  public int compareWith(@Nonnull Keyed o) {
    return getIdentifier().compareTo(o.getIdentifier());
  }

  @Override
  public String toString() {
    return "AttributeIdImpl{" +
            "id=" + attributeId +
            ", imageUrl='" + imageUrl + '\'' +
            '}';
  }

  /**
   * The image URL is left out of equality, and the getClass check means an instance of a subclass
   * never equals an instance of this class.
   */
  @Override
  public boolean equals(Object o) {
    if (o == null || getClass() != o.getClass()) return false;
    AttributeIdImpl that = (AttributeIdImpl) o;
    return Objects.equals(attributeId, that.attributeId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(attributeId);
  }

  /**
   * Casts to Keyed, so an argument that is not a Keyed throws ClassCastException.
   */
  @Override
  public int compareTo(@Nonnull Object o) {
    return compareWith((Keyed) o);
  }
}
