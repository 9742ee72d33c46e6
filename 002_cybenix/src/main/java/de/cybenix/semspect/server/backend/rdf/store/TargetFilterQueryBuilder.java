/*
 * Narrows FilterQueryBuilder to one side of a connection. A condition wrapped in a
 * TargetDefinition becomes changes only when its target equals this builder's target. Unwrapped
 * conditions are kept only by the RELATION builder. Conjunctions and property lists use the
 * inherited logic, and the recursive accept calls there still dispatch to this override for single
 * conditions.
 */
package de.cybenix.semspect.server.backend.rdf.store;

import de.cybenix.semspect.server.core.service.dossier.presentation.DossierPresenter;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.DefinitionLevel;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.TargetDefinition;
import de.cybenix.semspect.server.core.model.propertyfilter.ComparisonValue;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyCondition;
import de.cybenix.semspect.store.query.change.ChangeList;

import java.util.Optional;

/**
 * Emits filters which fit the provided target
 */
public class TargetFilterQueryBuilder extends FilterQueryBuilder {

    /**
     * The target whose conditions this builder keeps.
     */
    private final ConnectionDossierPropertyId.Target target;

    public TargetFilterQueryBuilder(DossierPresenter resolver, ConnectionDossierPropertyId.Target target) {
        super(resolver);
        this.target = target;
    }

    @Override
    public Optional<ChangeList> buildComparisonFilter(PropertyCondition singlePropertyFilterNode) {
        PropertyDefinition definition = singlePropertyFilterNode.getDefinition();
        DefinitionLevel level = definition.getLevel();
        // The wrapped definition is passed on unchanged, because PropertyIriResolver unwraps the
        // target itself when resolving the property IRI. The inherited result is then wrapped in a
        // new ChangeList.
        if (level instanceof TargetDefinition) {
            TargetDefinition targetDefinition = (TargetDefinition) level;
            if (!target.equals(targetDefinition.getTarget())) {
                return Optional.empty();
            }

            ComparisonValue comparisonValue = singlePropertyFilterNode.getComparisonValue();
            ChangeList filter = buildValueFilter(definition, comparisonValue).orElse(null);
            if (filter == null) {
                return Optional.empty();
            }
            return Optional.of(new ChangeList(filter));
        } else if (target.equals(ConnectionDossierPropertyId.Target.RELATION)) {
            ChangeList filter = buildValueFilter(singlePropertyFilterNode.getDefinition(), singlePropertyFilterNode.getComparisonValue()).orElse(null);
            if (filter == null) {
                return Optional.empty();
            }
            return Optional.of(new ChangeList(filter));
        }
        return Optional.empty();
    }

}
