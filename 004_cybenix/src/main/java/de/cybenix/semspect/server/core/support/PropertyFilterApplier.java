/*
 * Flattens one property filter into a conjunction the caller owns, by double dispatch: apply hands
 * the target to its own accept method, which calls back the visit method for its concrete type.
 */
package de.cybenix.semspect.server.core.support;

import de.cybenix.semspect.server.core.model.propertyfilter.AndFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.DefinitionSetFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.EmptyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilterVisitor;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyValueFilter;

/**
 * Adds the parts of a target filter to a given {@link AndFilter}.
 */
public class PropertyFilterApplier implements PropertyFilterVisitor<Void> {
    /**
     * Changed in place by apply; the applier itself returns nothing.
     */
    private final AndFilter filters;
    private final PropertyFilter target;

    private PropertyFilterApplier(AndFilter filters, PropertyFilter target) {
        this.filters = filters;
        this.target = target;
    }

    public void apply() {
        visitRewritten(target);
    }

    @Override
    public Void visitRewritten(PropertyFilter f) {
        return f.accept(this);
    }

    @Override
    public Void visitEmpty(EmptyFilter emptyFilter) {
        // An empty filter adds no condition.
        return null;
    }

    @Override
    public Void visitConjunction(AndFilter conjunction) {
        // A conjunction is merged element by element rather than nested, so the result stays one
        // flat AndFilter.
        filters.addAll(conjunction);
        return null;
    }

    @Override
    public Void visitValue(PropertyValueFilter value) {
        filters.add(value);
        return null;
    }

    @Override
    public Void visitDefinitionSet(DefinitionSetFilter e) {
        filters.add(e);
        return null;
    }

    public static PropertyFilterApplier of(AndFilter filters, PropertyFilter target) {
        return new PropertyFilterApplier(filters, target);
    }
}
