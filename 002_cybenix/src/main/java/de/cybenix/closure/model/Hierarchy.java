package de.cybenix.closure.model;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.tinylog.Logger;

public abstract class Hierarchy<T extends HierarchyNode<T>> {
    /**
     * Collapses cycles in the given map.
     *
     * @param nodeMap map that should be checked in ids -> T
     */
    protected void collapseCycles(Map<Long, T> nodeMap) {
        List<List<T>> cycles = new CycleFinder<T>(nodeMap.values()).findCycles();
        mergeCycleSets(cycles, nodeMap);
    }

    /**
     * Merges cycles that share a node into one set and keeps one node per set as its
     * representative. The given collection is emptied.
     */
    protected void mergeCycleSets(Collection<List<T>> cycles, Map<Long, T> nodeMap) {
        if (cycles.isEmpty()) {
            //No cycles to merge
            return;
        }

        Set<Set<T>> finalCycleSets = new UnifiedSet<>();

        while (!cycles.isEmpty()) {
            Iterator<List<T>> iterator = cycles.iterator();
            Set<T> globalCycle = new UnifiedSet<>(iterator.next());

            //remove the current one
            iterator.remove();

            for (; iterator.hasNext(); ) {
                List<T> curTransCycle = iterator.next();

                // The set grows during the pass, so the scan restarts after each merge and every
                // remaining list is tested against all members merged so far.
                if (!Collections.disjoint(globalCycle, curTransCycle)) {
                    //Common element -> merge into super cycle
                    globalCycle.addAll(curTransCycle);

                    //safe since we remove through the iterator
                    iterator.remove();
                    iterator = cycles.iterator();
                }
            }

            finalCycleSets.add(globalCycle);
        }

        // manage index through nodemap
        // merge super cycles into one node
        for (Set<T> superCycle : finalCycleSets) {
            // The representative is whichever node the set iterator yields first.
            T firstNode = superCycle.iterator().next();
            //Remove the representative itself
            superCycle.remove(firstNode);
            firstNode.setEquivalents(superCycle);

            // Equivalent nodes leave the map values. Their ids are then remapped to the
            // representative.
            nodeMap.values().removeAll(superCycle);
            // map every equivalent id to the representative
            for (Long id : firstNode.getEquivalentIds()) {
                nodeMap.put(id, firstNode);
            }
        }
    }

    /**
     * For each node, removes any direct child that is also reachable through another child. Cycles
     * must be collapsed first, or the recursion never ends.
     */
    protected void transitiveReduction(Map<Long, T> reprSet) {
        Logger.debug("Performing transitive reduction...");
        for (T p : reprSet.values()) {
            // Copied to an array, because removeTransitive changes p's children during this loop.
            Object[] intermediate = p.getChildren().toArray();
            for (int i = 0, length = intermediate.length; i < length; i++) {
                for (T x : ((T) intermediate[i]).getChildren()) {
                    removeTransitive(p, x);
                }
            }

        }
    }

    /**
     * Removes x and everything below it from p's direct children.
     */
    private void removeTransitive(T p, T x) {
        p.getChildren().remove(x);
        for (T child : x.getChildren()) {
            removeTransitive(p, child);
        }
    }

    /**
     * Returns the maximum depth of the hierarchy starting from the given set of nodes.
     * The maximum depth is defined as the longest distance from the given nodes
     * to the leaf nodes in the hierarchy.
     * <p>
     * If the given set is empty, the result is 0.
     *
     * @param sources A set of nodes to start the search from.
     * @return The maximum depth of the hierarchy.
     */
    protected int maxDepth(Collection<T> sources) {
        int maxDepth = 0;
        for (T a : sources) {
            // A source alone counts as depth 1. For example, a to b to c gives 3.
            int depth = 1;
            maxDepth = Math.max(maxDepth, depthFrom(depth, a));
        }

        return maxDepth;
    }

    /**
     * Finds the maximum depth starting from the given node {@code a}
     *
     * @param depth Current depth
     * @param a     current node
     * @return Returns given depth if no more children are found. Otherwise it's the maximum depth down from node a.
     */
    protected int depthFrom(int depth, T a) {
        Set<T> children = a.getChildren();

        // A null child set ends the branch just like an empty one.
        if (children == null) {
            return depth;
        }

        //Holds the maximum of all children's depth, initialized with current depth.
        int maxChildDepth = depth;

        for (T child : children) {
            maxChildDepth = Math.max(maxChildDepth, depthFrom(depth + 1, child));
        }

        return maxChildDepth;
    }
}
