/*
 * Lets a caller replace two parts of an existing descriptor while reusing the rest. Identity and
 * comparison are read from the wrapped descriptor, so a decorator sorts, hashes and compares by
 * identifier exactly like the descriptor it wraps, even when its property and value definition
 * differ.
 */
package de.cybenix.semspect.server.core.identity;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Keyed;
import de.cybenix.semspect.server.core.model.dossier.DossierHideType;
import de.cybenix.semspect.server.core.model.dossier.DossierValueRepresentation;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;

import java.util.Objects;

/**
 * Wraps a descriptor and overrides only the property and the value definition. Every other getter
 * goes to the delegate.
 */
public class DossierDefinitionDecorator implements DossierPropertyDescriptor {

  private final DossierPropertyDescriptor delegate;
  private final DossierProperty property;
  /**
   * Returned by getValueDefinition in place of the delegate's. It is the model's definition type,
   * written out in full because this package has its own class with the same simple name.
   */
  private final de.cybenix.semspect.server.core.model.dossier.definition.DossierValueDefinition valueDefinition;

  public DossierDefinitionDecorator(DossierPropertyDescriptor delegate, DossierProperty property,
                                    de.cybenix.semspect.server.core.model.dossier.definition.DossierValueDefinition valueDefinition) {
    this.delegate = delegate;
    this.property = property;
    this.valueDefinition = valueDefinition;
  }

  @Override
  public Identifier getIdentifier() {
    return delegate.getIdentifier();
  }

  /**
   * Uses the delegate's rules, so the decorator ranks the same as the unwrapped descriptor.
   */
  @Override
  public int compareWith(Keyed id) {
    return delegate.compareWith(id);
  }

  @Override
  public DossierProperty getProperty() {
    return property;
  }

  @Override
  public DossierValueRepresentation getRepresentation() {
    return delegate.getRepresentation();
  }

  @Override
  public de.cybenix.semspect.server.core.model.dossier.definition.DossierValueDefinition getValueDefinition() {
    return valueDefinition;
  }

  @Override
  public DossierHideType getHideType() {
    return delegate.getHideType();
  }

  @Override
  public long getSortOrder() {
    return delegate.getSortOrder();
  }

  @Override
  public String getUnit() {
    return delegate.getUnit();
  }

  /**
   * Returns the delegate's own resolution. This decorator's property and value definition are not
   * carried into the result.
   */
  @Override
  public DossierPropertyDescriptor resolveOn(de.cybenix.semspect.server.core.model.dossier.definition.DossierValueDefinition definition) {
    return delegate.resolveOn(definition);
  }

  @Override
  public String getImageUrl() {
    return delegate.getImageUrl();
  }

  /**
   * Because of the getClass check, only another decorator can be equal. It is then matched by
   * identifier, so two decorators over the same delegate with different properties are equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    DossierPropertyDescriptor that = (DossierPropertyDescriptor) o;
    return Objects.equals(getIdentifier(), that.getIdentifier());
  }

  @Override
  public int hashCode() {
    return Objects.hash(getIdentifier());
  }

  /**
   * Casts to Keyed; any other argument throws ClassCastException.
   */
  @Override
  public int compareTo(Object o) {
    return compareWith((Keyed) o);
  }
}
