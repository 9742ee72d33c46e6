/*
 * A table row for a resource that stands for several resource ids, carrying the NodeInfo it was
 * built from along with the id set.
 */
package de.cybenix.semspect.store.exploration.table;

import de.cybenix.closure.model.NodeInfo;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class ResourceTableEntry extends TableEntry {

    private final NodeInfo resource;
    private final Set<Long> resourceIds;

    public ResourceTableEntry(NodeInfo resource, String resourceIri, Set<Long> resourceIds, Map<String, List<Comparable<?>>> propertyToObjectListMap) {
        // The row's single id is the first one the set's iterator yields, so it depends on the
        // set's iteration order. An empty set makes next() throw NoSuchElementException.
        super(resourceIds.iterator().next(), resourceIri, propertyToObjectListMap);
        this.resource = resource;
        this.resourceIds = resourceIds;
    }

    public NodeInfo getResource() {
        return resource;
    }

    public Set<Long> getResourceIds() {
        return resourceIds;
    }
}
