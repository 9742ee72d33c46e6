/*
 * Keeps empty filters, definition-set filters and value filters whose definition does not count
 * predecessors. For any single filter it keeps exactly what RestrictFilterVisitor drops.
 */
package de.cybenix.semspect.server.core.support.traversal;

import de.cybenix.semspect.server.core.model.propertyfilter.DefinitionSetFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.EmptyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyValueFilter;

import java.util.Collections;
import java.util.List;

public class KeepFilterVisitor extends FilterVisitor {

    @Override
    public List<PropertyFilter> visitSingle(EmptyFilter filter) {
        return Collections.singletonList(filter);
    }

    @Override
    public List<PropertyFilter> visitRestricted(PropertyValueFilter filter) {
        // A value filter is dropped only when its definition reports isPredecessorCount. Such a
        // filter would otherwise come back as a one-element list.
        return filter.getDefinition().isPredecessorCount()
                ? Collections.emptyList()
                : Collections.singletonList(filter);
    }

    @Override
    public List<PropertyFilter> visitOther(DefinitionSetFilter filter) {
        return Collections.singletonList(filter);
    }

    /**
     * Routes each filter kind to the matching hook, just as FilterVisitor does, so conjunctions
     * still flatten through the base class.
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
