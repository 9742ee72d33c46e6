/*
 * Finds cycles among nodes linked through getChildren, using a depth-first walk from every given
 * node. path and onPath hold the current walk. Reaching a node that is already on the walk records
 * the path back to that node as one cycle. No finished nodes are remembered, so the same cycle can
 * be listed more than once.
 */
package de.cybenix.closure.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.tinylog.Logger;

public class CycleFinder<T extends HierarchyNode<T>> {
   private final Collection<T> nodes;
   private final List<T> path = new LinkedList<>();
   private final List<List<T>> cycles = new ArrayList<>();
   private final Set<T> onPath = new UnifiedSet<T>();

    public CycleFinder(Collection<T> values) {
        this.nodes = values;
    }

    protected List<List<T>> findCycles() {
        for (T node : nodes) {
            visit(node);
        }

        return cycles;
    }

    private void visit(T v) {
        // Example: the walk a→b→c, where c has child a, records the cycle [c, b, a], latest node
        // first.
        if (!onPath.add(v)) {
            ListIterator<T> iterator = path.listIterator(path.size());
            List<T> cycle = new ArrayList<T>();
            while (iterator.hasPrevious()) {
                T current = iterator.previous();
                Logger.debug(current.getId());
                cycle.add(current);
                if (current.equals(v)) {
                    break;
                }
            }
            cycles.add(cycle);
            return;
        }

        onPath.add(v);

        path.add(v);  // remember current vertex

        for (T w : v.getChildren())  // for every edge v-w
            visit(w);     // recursively check w

        // Both undo steps let the node appear again on later walks through other parents.
        onPath.remove(v);

        path.remove(path.size() - 1);  // done checking v
    }
}
