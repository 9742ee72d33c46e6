/*
 * Carries every setting the dossier needs to show one value, keyed by an identifier that
 * AbstractIdImpl holds. DossierDefinitionDecorator hands resolveOn to its delegate, but this class
 * records the resolved definition in its own field.
 */
package de.cybenix.semspect.server.core.identity;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.dossier.DossierHideType;
import de.cybenix.semspect.server.core.model.dossier.DossierValueRepresentation;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;

/**
 * Descriptor of one dossier value. The value definition is its only mutable field.
 */
public class DossierValueDefinition extends AbstractIdImpl implements DossierPropertyDescriptor {

  private final DossierProperty property;
  private final DossierValueRepresentation representation;
  /**
   * The model's definition type, written out in full because this class has the same simple name.
   * The field is not final so that resolveOn can replace it.
   */
  private de.cybenix.semspect.server.core.model.dossier.definition.DossierValueDefinition valueDefinition;
  private final DossierHideType hideType;
  private final String imageUrl;
  private final long sortOrder;
  private final String unit;

  /**
   * No argument is checked; nulls are stored and returned by the getters unchanged.
   */
  public DossierValueDefinition(
      Identifier identifier,
      DossierProperty property,
      DossierValueRepresentation representation,
      de.cybenix.semspect.server.core.model.dossier.definition.DossierValueDefinition valueDefinition,
      DossierHideType hideType,
      String imageUrl,
      long sortOrder,
      String unit) {
    // The identifier is handed to AbstractIdImpl; this class defines no identifier accessor of its
    // own.
    super(identifier);
    this.property = property;
    this.representation = representation;
    this.valueDefinition = valueDefinition;
    this.hideType = hideType;
    this.imageUrl = imageUrl;
    this.sortOrder = sortOrder;
    this.unit = unit;
  }

  @Override
  public DossierProperty getProperty() {
    return property;
  }

  @Override
  public DossierValueRepresentation getRepresentation() {
    return representation;
  }

  @Override
  public de.cybenix.semspect.server.core.model.dossier.definition.DossierValueDefinition getValueDefinition() {
    return valueDefinition;
  }

  @Override
  public DossierHideType getHideType() {
    return hideType;
  }

  @Override
  public long getSortOrder() {
    return sortOrder;
  }

  @Override
  public String getUnit() {
    return unit;
  }

  /**
   * Changes and returns this instance, not a new one. Every holder of this object sees the new
   * value definition.
   */
  @Override
  public DossierValueDefinition resolveOn(de.cybenix.semspect.server.core.model.dossier.definition.DossierValueDefinition r) {
    // A null r is stored as it is, and getValueDefinition then returns null.
    this.valueDefinition = r;
    return this;
  }

  @Override
  public String getImageUrl() {
    return imageUrl;
  }

}
