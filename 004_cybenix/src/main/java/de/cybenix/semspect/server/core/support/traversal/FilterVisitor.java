/*
 * Flattens a node into a list of property filters by double dispatch. The node visits reach the
 * filter of a filtered node. The filter visits route each filter kind to one of three abstract
 * hooks and split conjunctions into their parts. Links and plain nodes give empty lists. accept
 * returns Object, and the public helpers cast it, so every visit method must return a List of
 * PropertyFilter.
 */
package de.cybenix.semspect.server.core.support.traversal;

import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.graph.Link;
import de.cybenix.semspect.server.core.model.graph.Node2;
import de.cybenix.semspect.server.core.model.graph.NodeVisitor;
import de.cybenix.semspect.server.core.model.propertyfilter.AndFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.DefinitionSetFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.EmptyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilterVisitor;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyValueFilter;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Collects the property filters of a node; subclasses decide which single filters are kept.
 */
public abstract class FilterVisitor implements NodeVisitor, PropertyFilterVisitor {

    public List<PropertyFilter> filtersOf(Node2 node) {
        // The unchecked cast relies on each visit method returning a list of filters.
        return (List<PropertyFilter>) node.accept(this);
    }

    public List<PropertyFilter> filtersOfSet(FilteredNode filteredNode) {
        // Only the node's own property filter is visited. The node's edges and neighbours are not
        // followed.
        return (List<PropertyFilter>) filteredNode.getPropertyFilter().accept(this);
    }

    public List<PropertyFilter> noFilters(Link link) {
        return Collections.emptyList();
    }

    public List<PropertyFilter> applyTo(PropertyFilter filter) {
        return (List<PropertyFilter>) filter.accept(this);
    }

    public abstract List<PropertyFilter> visitSingle(EmptyFilter filter);

    /**
     * Each conjunct is visited in turn and the lists are joined in order, so nested conjunctions
     * flatten fully. An empty conjunction gives an empty list.
     */
    public List<PropertyFilter> visitAll(AndFilter independent) {
        return independent.stream()
                .map(this::applyTo)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    public abstract List<PropertyFilter> visitRestricted(PropertyValueFilter filter);

    public abstract List<PropertyFilter> visitOther(DefinitionSetFilter filter);

    @Override
    public Object visitLink(Link link) {
        return noFilters(link);
    }

    @Override
    public Object visitFilteredNode(FilteredNode filteredNode) {
        return filtersOfSet(filteredNode);
    }

    @Override
    public Object visitNode(Node2 node) {
        // A node that is neither filtered nor a link has no property filter.
        return Collections.emptyList();
    }

    @Override
    public Object visitDefinitionSet(DefinitionSetFilter filter) {
        return visitOther(filter);
    }

    @Override
    public Object visitValue(PropertyValueFilter filter) {
        return visitRestricted(filter);
    }

    @Override
    public Object visitConjunction(AndFilter filter) {
        return visitAll(filter);
    }

    @Override
    public Object visitEmpty(EmptyFilter filter) {
        return visitSingle(filter);
    }

    @Override
    public Object visitRewritten(PropertyFilter filter) {
        // The filter is passed back through its own accept, so its kind chooses the hook.
        return applyTo(filter);
    }
}
