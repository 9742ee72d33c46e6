/*
 * Static helpers that each return a fresh object on every call, with nothing cached between calls.
 * newClosure gives an empty ClosureBuilder, which allDescendants and allAncestors pass as their
 * filter. The other methods give a ClosureFilter over a CategoryGraph. The two HierarchyIndex
 * variants differ only in their second constructor argument, null versus false.
 */
package de.cybenix.semspect.server.core.service.registry.closure;

import de.cybenix.semspect.server.core.category.graph.CategoryGraph;
import de.cybenix.semspect.server.core.category.graph.ConceptHierarchy;
import de.cybenix.semspect.server.core.category.graph.HierarchyIndex;
import de.cybenix.semspect.server.core.store.graph.ConceptTree;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.TopRelation;

public class ClosureFactory {

    public static <T> ClosureBuilder<T> newClosure() {
        return new ClosureBuilder<>();
    }
    
    public static ClosureFilter<Category2> nullFilteredClosure(CategoryGraph graph) {
        return new HierarchyIndex(graph, null);
    }

    public static ClosureFilter<Category2> falseFilteredClosure(CategoryGraph graph) {
        return new HierarchyIndex(graph, false);
    }

    public static ClosureFilter<Category2> hierarchyClosure(CategoryGraph graph) {
        return new ConceptHierarchy(graph);
    }

    public static ClosureFilter<TopRelation> conceptGraph() {
        return new ConceptTree();
    }
}
