/*
 * Walks a filter tree and collects one CountConstraint for each comparison on the
 * predecessor-count marker IRI, ignoring every other condition. FilterQueryBuilder leaves those
 * comparisons out, so the two builders split one filter tree between them. Conjunctions are
 * flattened into one list, while empty conditions and property lists contribute nothing.
 */
package de.cybenix.semspect.server.backend.rdf.store;

import de.cybenix.common.data.model.ComparisonOperator;
import de.cybenix.semspect.server.backend.rdf.dossier.ExplorationQueries;
import de.cybenix.semspect.server.core.service.dossier.presentation.DossierPresenter;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;
import de.cybenix.semspect.server.core.model.propertyfilter.ComparisonValue;
import de.cybenix.semspect.server.core.model.propertyfilter.EmptyCondition;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterConjunction;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterNode;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyCondition;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilterVisitor;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyListCondition;
import de.cybenix.semspect.store.query.model.CountConstraint;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Emits query filters for the number-of-predecessors filter
 */
class CountFilterQueryBuilder implements PropertyFilterVisitor<List<CountConstraint>> {

    private final DossierPresenter resolver;

    protected CountFilterQueryBuilder(DossierPresenter resolver) {
        this.resolver = resolver;
    }

    public List<CountConstraint> buildFilter(FilterNode filter) {
        return filter.accept(this);
    }

    @Override
    public List<CountConstraint> buildEmptyFilter(EmptyCondition nullFilterNode) {
        return Collections.emptyList();
    }

    @Override
    public List<CountConstraint> buildAndFilter(FilterConjunction conjunctionFilterNode) {
        // Children are visited recursively and their lists are concatenated in order, so nested
        // conjunctions end up as one flat list.
        return conjunctionFilterNode.stream().map(f -> f.accept(this)).flatMap(List::stream).collect(Collectors.toList());
    }

    @Override
    public List<CountConstraint> buildComparisonFilter(PropertyCondition singlePropertyFilterNode) {
        final ComparisonValue comparisonValue = singlePropertyFilterNode.getComparisonValue();
        return buildCountValue(singlePropertyFilterNode.getDefinition(), comparisonValue).map(List::of).orElse(Collections.emptyList());
    }

    /**
     * The IRI is resolved with includeLabel true, so an individual level maps to the individual
     * marker and never matches the count marker. For a matching condition, the comparison must map
     * to an operator and the value must parse as a long. Value "3" with an operator that maps to
     * GREATER_THAN gives CountConstraint(GREATER_THAN, 3), while "abc" raises
     * NumberFormatException.
     */
    private Optional<CountConstraint> buildCountValue(PropertyDefinition definition, ComparisonValue comparisonValue) {
        final Optional<ComparisonOperator> operator = ModelConverter.toOperator(comparisonValue.getComparison());
        final String propertyIri = ExplorationQueries.resolveIri(definition.getLevel(), true, resolver).orElseThrow();

        if (propertyIri.equals("http://www.semspect.de/numberOfPredecessors")) {
            ComparisonOperator filterOperator = operator.get();
            long filterValue = Long.parseLong(comparisonValue.getValue());
            return Optional.of(new CountConstraint(filterOperator, filterValue));
        } else {
            return Optional.empty();
        }

    }

    /**
     * Property-list conditions never yield a count constraint.
     */
    @Override
    public List<CountConstraint> buildPropertyListFilter(PropertyListCondition multiPropertyFilterNode) {
        return List.of();
    }

}
