/*
 * Collects, from a property filter tree, the value filters whose property resolves to the
 * predecessor-count IRI, so the query builder can turn them into HAVING conditions. A visit starts
 * at visitRewritten, which dispatches through accept. Conjunctions recurse into their parts; empty
 * and definition-set filters contribute nothing.
 */
package de.cybenix.semspect.server.backend.rdf.connection;

import de.cybenix.semspect.server.backend.rdf.service.RdfExplorationUtils;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.model.propertyfilter.AndFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.DefinitionSetFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.EmptyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilterVisitor;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyValueFilter;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

class PredecessorCountVisitor implements PropertyFilterVisitor<List<PropertyValueFilter>> {

    private final DossierPropertyStore propertyStore;

    PredecessorCountVisitor(DossierPropertyStore propertyStore) {
        this.propertyStore = propertyStore;
    }

    @Override
    public List<PropertyValueFilter> visitRewritten(PropertyFilter propertyFilter) {
        return propertyFilter.accept(this);
    }

    @Override
    public List<PropertyValueFilter> visitEmpty(EmptyFilter emptyFilter) {
        return Collections.emptyList();
    }

    @Override
    public List<PropertyValueFilter> visitConjunction(AndFilter andFilter) {
        // Nested conjunctions are flattened in stream order, so AND(a, AND(b, c)) yields the
        // matching filters among a, b and c as one flat list.
        return andFilter.stream()
                .flatMap(f -> f.accept(this).stream())
                .collect(Collectors.toList());
    }

    /**
     * orElseThrow makes a property whose IRI cannot be resolved abort the whole collection with
     * NoSuchElementException instead of being skipped.
     */
    @Override
    public List<PropertyValueFilter> visitValue(PropertyValueFilter valueFilter) {
        // keep only predecessor count filters
        var iri = RdfExplorationUtils.resolveIri(valueFilter.getDefinition().getProperty(), true, propertyStore).orElseThrow();
        if (iri.equals("http://www.semspect.de/numberOfPredecessors")) {
            return List.of(valueFilter);
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public List<PropertyValueFilter> visitDefinitionSet(DefinitionSetFilter definitionSetFilter) {
        return Collections.emptyList();
    }
}
