/*
 * Walks a filter tree and answers whether it holds at least one property that gets an ordinary
 * property pattern: its resolved IRI is not the individual-IRI marker and its level is neither
 * VALUE nor VALUE_IRI. Each visit method delegates to an evaluate method. Groups recurse through
 * accept, conjunctions and property lists succeed as soon as any element qualifies, and an empty
 * filter is false. The result is an OR over the whole tree, so one qualifying leaf anywhere makes
 * the answer true.
 */
package de.cybenix.semspect.server.backend.rdf.query;

import de.cybenix.semspect.server.backend.rdf.dossier.ExplorationQueries;
import de.cybenix.semspect.server.core.service.dossier.presentation.DossierPresenter;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.DefinitionLevel;
import de.cybenix.semspect.server.core.model.propertyfilter.ConjunctionFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.EmptyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterGroup;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterVisitor;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyListFilter;

class PropertyFilterChecker implements FilterVisitor<Boolean> {


    private final DossierPresenter propertyMapping;

    public PropertyFilterChecker(DossierPresenter propertyMapping) {
        this.propertyMapping = propertyMapping;
    }

    public Boolean evaluateFilter(FilterGroup filterGroup) {
        return filterGroup.accept(this);
    }

    public Boolean evaluateEmpty(EmptyFilter emptyFilter) {
        return false;
    }

    public Boolean evaluateConjunction(ConjunctionFilter conjunctionFilter) {
        // anyMatch stops at the first true child and gives false for a conjunction with no
        // elements.
        return conjunctionFilter.stream()
                .anyMatch(propertyFilter -> propertyFilter.accept(this));
    }

    public Boolean evaluateProperty(PropertyFilter propertyFilter) {
        de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition propertyDefinition = propertyFilter.getPropertyDefinition();
        return isFilterableProperty(propertyDefinition.getDefinitionLevel());
    }

    public Boolean evaluateUnion(PropertyListFilter propertyListFilter) {
        return propertyListFilter.getProperties().stream()
                .anyMatch(propertyDefinition -> isFilterableProperty(propertyDefinition.getDefinitionLevel()));
    }

    private boolean isFilterableProperty(DefinitionLevel definitionLevel) {
       // The IRI is resolved before the level checks run. So an unresolvable level throws
       // NoSuchElementException from orElseThrow even when it is VALUE or VALUE_IRI. Example: a
       // level resolving to the numberOfPredecessors IRI passes all three checks and counts as
       // filterable.
       return !ExplorationQueries.resolveIri(definitionLevel, true, propertyMapping).orElseThrow().equals("http://www.semspect.de/individualIRI")
               && !definitionLevel.equals(ConnectionDossierPropertyId.VALUE)
               && !definitionLevel.equals(ConnectionDossierPropertyId.VALUE_IRI);
    }

    @Override
    public Boolean visitPropertyList(PropertyListFilter filter) {
        return evaluateUnion(filter);
    }

    @Override
    public Boolean visitProperty(PropertyFilter filter) {
        return evaluateProperty(filter);
    }

    @Override
    public Boolean visitConjunction(ConjunctionFilter filter) {

        return evaluateConjunction(filter);
     }

    @Override
    public Boolean visitEmpty(EmptyFilter filter) {
        return evaluateEmpty(filter);
    }

    @Override
    public Boolean visitGroup(FilterGroup filter) {
        return evaluateFilter(filter);
    }
}
