/*
 * Turns any property filter into a new AndFilter by visiting it: an empty filter gives an empty
 * conjunction, a conjunction is copied into a new one, and a single value or definition-set filter
 * becomes a one-element conjunction. applyTo dispatches through the filter's accept method, so
 * each call builds a fresh result.
 */
package de.cybenix.semspect.server.core.support;

import de.cybenix.semspect.server.core.model.propertyfilter.AndFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.DefinitionSetFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.EmptyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilterVisitor;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyValueFilter;

/**
 * Transforms a filter into a {@link AndFilter}.
 */
public class PropertyFilterResolver implements PropertyFilterVisitor<AndFilter> {

    private final PropertyFilter filter;

    private PropertyFilterResolver(PropertyFilter filter) {
        this.filter = filter;
    }

    public AndFilter applyTo() {
        return visitRewritten(filter);
    }

    @Override
    public AndFilter visitRewritten(PropertyFilter f) {
        return f.accept(this);
    }

    @Override
    public AndFilter visitEmpty(EmptyFilter emptyFilter) {
        return new AndFilter();
    }

    @Override
    public  AndFilter visitConjunction(AndFilter conjunction) {
        final AndFilter filters = new AndFilter();
        // Copies the elements, so the returned AndFilter is a separate object from the input while
        // the element filters themselves are shared.
        filters.addAll(conjunction);
        return filters;
    }

    @Override
    public AndFilter visitValue(PropertyValueFilter value) {
        final AndFilter filters = new AndFilter();
        filters.add(value);
        return filters;
    }

    @Override
    public AndFilter visitDefinitionSet(DefinitionSetFilter e) {
        final AndFilter filters = new AndFilter();
        filters.add(e);
        return filters;
    }

    public static PropertyFilterResolver of(PropertyFilter f) {
        return new PropertyFilterResolver(f);
    }
}
