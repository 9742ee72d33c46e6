/*
 * Keeps only value filters whose definition counts predecessors and drops empty and definition-set
 * filters. For any single filter it keeps exactly what KeepFilterVisitor drops.
 */
package de.cybenix.semspect.server.core.support.traversal;

import de.cybenix.semspect.server.core.model.propertyfilter.DefinitionSetFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.EmptyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyValueFilter;

import java.util.Collections;
import java.util.List;

public class RestrictFilterVisitor extends FilterVisitor {

    @Override
    public List<PropertyFilter> visitSingle(EmptyFilter filter) {
        // An empty filter restricts nothing here, so it contributes no entry.
        return Collections.emptyList();
    }

    @Override
    public List<PropertyFilter> visitRestricted(PropertyValueFilter filter) {
        // The reverse of KeepFilterVisitor: only predecessor-count value filters survive.
        return filter.getDefinition().isPredecessorCount()
                ? Collections.singletonList(filter)
                : Collections.emptyList();
    }

    @Override
    public List<PropertyFilter> visitOther(DefinitionSetFilter filter) {
        return Collections.emptyList();
    }

    /**
     * Routes each filter kind to the matching hook, just as FilterVisitor does, so a conjunction
     * yields only its predecessor-count parts.
     */
    @Override
    public Object visitDefinitionSet(DefinitionSetFilter filter) {
        return visitOther(filter);
    }

    @Override
    public Object visitValue(PropertyValueFilter filter) {
        return visitRestricted(filter);
    }

    @Override
    public Object visitEmpty(EmptyFilter filter) {
        return visitSingle(filter);
    }
}
