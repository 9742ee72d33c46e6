/*
 * Pairs a dossier definition identifier with the category concept it belongs to, and exposes that
 * concept as the object a visitor walks. Equality and hashing use both the identifier and the
 * concept, so the same identifier under two categories gives two distinct values.
 */
package de.cybenix.semspect.server.core.identity;

import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Keyed;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectDefinitionHolder;

import java.util.Objects;

public class CategoryDossierDefinitionIdImpl implements ObjectDefinitionHolder {

  private final Identifier definitionId;
  private final Concept categoryElement;

  public CategoryDossierDefinitionIdImpl(Identifier definitionId, Concept concept) {
    this.definitionId = definitionId;
    this.categoryElement = concept;
  }

  @Override
  public Identifier getPropertyId() {
    return definitionId;
  }

  public Concept getCategory() {
    return categoryElement;
  }

  /**
   * Both fields may be null, because Objects.equals and Objects.hash treat two nulls as equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    CategoryDossierDefinitionIdImpl that = (CategoryDossierDefinitionIdImpl) o;
    return Objects.equals(definitionId, that.definitionId) && Objects.equals(categoryElement,
            that.categoryElement);
  }

  @Override
  public int hashCode() {
    return Objects.hash(definitionId, categoryElement);
  }

  @Override
  public String toString() {
    return "CategoryDossierDefinitionIdImpl{" +
            "id=" + definitionId +
            ", element=" + categoryElement +
            '}';
  }

  /**
   * Returns the same concept as getCategory, typed as the holder's visitable.
   */
  @Override
  public Concept getVisitable() {
    return getCategory();
  }

}
