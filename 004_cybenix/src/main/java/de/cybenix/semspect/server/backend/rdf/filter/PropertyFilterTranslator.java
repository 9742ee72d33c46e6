/*
 * Walks a property filter tree as a visitor and collects the store conditions on predecessor
 * counts that it contains. Each visit method delegates to a typed translate method returning a
 * list: conjunctions concatenate their terms' lists, rewritten filters are dispatched again
 * through accept, and empty and definition-set filters contribute nothing. A value filter yields a
 * condition only when its property resolves, through the given DossierPropertyStore, to the
 * number-of-predecessors IRI, so filters on any other property are dropped from the result.
 */
package de.cybenix.semspect.server.backend.rdf.filter;

import de.cybenix.rdf.ComparisonOperator;
import de.cybenix.semspect.server.backend.rdf.service.RdfExplorationUtils;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.model.propertyfilter.AndFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.DefinitionSetFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.EmptyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterCondition;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilterVisitor;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyValueFilter;
import de.cybenix.semspect.store.query.PredecessorCountCondition;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

class PropertyFilterTranslator implements PropertyFilterVisitor {
    private final DossierPropertyStore store;

    protected PropertyFilterTranslator(DossierPropertyStore store) {
        this.store = store;
    }

    public List<PredecessorCountCondition> translateNested(PropertyFilter filter) {
        // accept returns Object, so this cast relies on every visit method of this class returning
        // a List of conditions.
        return (List<PredecessorCountCondition>) filter.accept(this);
    }

    public List<PredecessorCountCondition> translateEmpty(EmptyFilter filter) {
        return Collections.emptyList();
    }

    public List<PredecessorCountCondition> translateConjunction(AndFilter filter) {
        // Each term is visited recursively and the resulting lists are flattened in term order; a
        // conjunction with no terms yields an empty list.
        return filter.stream()
                .flatMap(term -> ((List<PredecessorCountCondition>) term.accept(this)).stream())
                .collect(Collectors.toList());
    }

    public List<PredecessorCountCondition> translateValue(PropertyValueFilter filter) {
        FilterCondition condition = filter.getCondition();
        return findPredecessorCount(filter.getDefinition(), condition)
                .map(List::of)
                .orElse(Collections.emptyList());
    }

    // Only filters on the number of predecessors are translated into store conditions.
    private Optional<PredecessorCountCondition> findPredecessorCount(DossierPropertyDescriptor descriptor,
                                                                     FilterCondition condition) {
        var comparison = FilterConverters.toOperator(condition.getComparison());
        // orElseThrow throws NoSuchElementException when the property has no resolvable IRI, so
        // every value filter must resolve even when it is then dropped.
        String predecessorCountIri = RdfExplorationUtils.resolveIri(descriptor.getProperty(), true, store).orElseThrow();
        if (predecessorCountIri.equals("http://www.semspect.de/numberOfPredecessors")) {
            // get runs only for the predecessor-count IRI, so an unmapped comparison throws here
            // but passes unnoticed on other properties. Example: GT with value "3" gives a
            // condition of GREATER_THAN and 3; a non-integer value makes Long.parseLong throw
            // NumberFormatException.
            ComparisonOperator operator = comparison.get();
            return Optional.of(new PredecessorCountCondition(operator, Long.parseLong(condition.getValue())));
        } else {
            return Optional.empty();
        }
    }

    public List<PredecessorCountCondition> translateDefinitionSet(DefinitionSetFilter filter) {
        return List.of();
    }

    @Override
    public Object visitDefinitionSet(DefinitionSetFilter filter) {
        return translateDefinitionSet(filter);
    }

    @Override
    public Object visitValue(PropertyValueFilter filter) {
        return translateValue(filter);
    }

    @Override
    public Object visitConjunction(AndFilter filter) {
        return translateConjunction(filter);
    }

    @Override
    public Object visitEmpty(EmptyFilter filter) {
        return translateEmpty(filter);
    }

    @Override
    public Object visitRewritten(PropertyFilter filter) {
        return translateNested(filter);
    }
}
