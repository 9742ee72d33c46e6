package de.cybenix.semspect.server.core.identity;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.dossier.DossierHideType;
import de.cybenix.semspect.server.core.model.dossier.DossierValueRepresentation;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;

/**
 * Descriptor of one dossier value. The rule is its only mutable field.
 */
public class DossierValueDefinition extends AbstractIdImpl implements DossierPropertyDescriptor {

  private final DossierProperty kind;
  private final DossierValueRepresentation representation;
  /**
   * Not final because resolveOn replaces it.
   */
  private de.cybenix.semspect.server.core.model.dossier.definition.DossierValueDefinition rule;
  private final DossierHideType hideType;
  private final String imageUrl;
  private final long precision;
  private final String unit;

  public DossierValueDefinition(
      Identifier identifier,
      DossierProperty kind,
      DossierValueRepresentation representation,
      de.cybenix.semspect.server.core.model.dossier.definition.DossierValueDefinition rule,
      DossierHideType hideType,
      String imageUrl,
      long precision,
      String unit) {
    super(identifier);
    this.kind = kind;
    this.representation = representation;
    this.rule = rule;
    this.hideType = hideType;
    this.imageUrl = imageUrl;
    this.precision = precision;
    this.unit = unit;
  }

  @Override
  public DossierProperty getProperty() {
    return kind;
  }

  @Override
  public DossierValueRepresentation getRepresentation() {
    return representation;
  }

  @Override
  public de.cybenix.semspect.server.core.model.dossier.definition.DossierValueDefinition getValueDefinition() {
    return rule;
  }

  @Override
  public DossierHideType getHideType() {
    return hideType;
  }

  /**
   * The sort order is the value passed as precision to the constructor.
   */
  @Override
  public long getSortOrder() {
    return precision;
  }

  @Override
  public String getUnit() {
    return unit;
  }

  /**
   * Changes and returns this instance, not a new one. Every holder of this object sees the new
   * rule.
   */
  @Override
  public DossierValueDefinition resolveOn(de.cybenix.semspect.server.core.model.dossier.definition.DossierValueDefinition r) {
    this.rule = r;
    return this;
  }

  @Override
  public String getImageUrl() {
    return imageUrl;
  }

}
