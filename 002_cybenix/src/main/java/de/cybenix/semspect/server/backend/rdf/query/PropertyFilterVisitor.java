/*
 * Walks a property filter tree and collects the PropertyFilter leaves whose property resolves to
 * the predecessor-count IRI, flattening nested lists into one list. Empty and other filters
 * contribute nothing, and composites are passed back to their own accept method.
 */
package de.cybenix.semspect.server.backend.rdf.query;

import de.cybenix.semspect.server.backend.rdf.dossier.DossierRepositoryUtils;
import de.cybenix.semspect.server.core.service.dossier.presentation.DossierPresenter;
import de.cybenix.semspect.server.core.model.propertyfilter.CompositeFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.EmptyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterList;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterVisitor;
import de.cybenix.semspect.server.core.model.propertyfilter.OtherFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

class PropertyFilterVisitor implements FilterVisitor<List<PropertyFilter>> {

    private final DossierPresenter presenter;

    PropertyFilterVisitor(DossierPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public List<PropertyFilter> visitComposite(CompositeFilter compositeFilter) {
        return compositeFilter.accept(this);
    }

    @Override
    public List<PropertyFilter> visitEmpty(EmptyFilter filter) {
        return Collections.emptyList();
    }

    @Override
    public List<PropertyFilter> visitList(FilterList list) {
        // Children are visited in list order and their results concatenated, so a list holding an
        // empty filter and one matching predicate filter yields just that predicate.
        return list.stream()
            .flatMap(l -> l.accept(this).stream())
            .collect(Collectors.toList());
    }

    @Override
    public List<PropertyFilter> visitPredecessorFilter(PropertyFilter predicate) {
        // If the property has no IRI, orElseThrow throws NoSuchElementException; a property with
        // any other IRI yields an empty list.
        var propertyIRI = DossierRepositoryUtils.resolveIri(predicate.getProperty().getLevel(), true, presenter).orElseThrow();

        return propertyIRI.equals("http://www.vocab.example/numberOfPredecessors") ? List.of(predicate) : Collections.emptyList();
    }

    @Override
    public List<PropertyFilter> visitOther(OtherFilter otherFilter) {
        return Collections.emptyList();
    }
}
