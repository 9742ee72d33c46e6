/*
 * Pairs a property identifier with the relation it belongs to and offers that relation as the
 * object a visitor walks. It defines no equals or hashCode, so two holders with the same fields
 * stay distinct, unlike the category holder, which compares both fields.
 */
package de.cybenix.semspect.server.core.identity;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Keyed;
import de.cybenix.semspect.server.core.model.TopConcept;
import de.cybenix.semspect.server.core.model.dossier.definition.ResourceDefinitionHolder;

public class RelationDossierDefinitionIdImpl implements ResourceDefinitionHolder {

  private final Identifier id;
  private final TopConcept relation;

  public RelationDossierDefinitionIdImpl(
          Identifier id,
          TopConcept relation
  ) {
    this.id = id;
    this.relation = relation;
  }

  @Override
  public Identifier getPropertyId() {
    return id;
  }

  public TopConcept getRelation() {
    return relation;
  }

  @Override
  public TopConcept getVisitable() {
    return getRelation();
  }

}
