/*
 * Finds cycles by depth-first search from each given node along getSuperNodes, tracking the
 * current path. Reaching a node that is already on that path records the segment back to it as a
 * cycle. The same cycle can be recorded once for each start node that reaches it, in different
 * rotations.
 */
package de.cybenix.classhierarchy;

import de.cybenix.a.k.log.LogContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

public class CycleDetector<T extends HierarchyNode<T>> {

	private final Collection<T> nodes;
	private final List<T> path;
	private final List<List<T>> cycles;
	private final Set<T> visited;

	public CycleDetector(Collection<T> nodes) {
		this.path = new LinkedList<>();
		this.cycles = new ArrayList<>();
		this.visited = new UnifiedSet<>();
		this.nodes = nodes;
	}

	protected List<List<T>> findCycles() {
		for (T nd : nodes) {
			visit(nd);
		}

		var log = LogContext.current();
		log.info("Detected cycles: " + cycles);
		return cycles;
	}

	private void visit(T nd) {
		// node is already on the current path: collect the path back to it as a cycle
		if (!visited.add(nd)) {
			// Walks the path from its newest end back to the repeated node, so for path A, B, C
			// and a repeat of B the cycle is [C, B].
			ListIterator<T> it = path.listIterator(path.size());
			var cycle = new ArrayList<T>();
			while (it.hasPrevious()) {
				var prev = it.previous();
				cycle.add(prev);
				if (prev.equals(nd)) {
					break;
				}
			}
			cycles.add(cycle);
			return;
		}
		visited.add(nd);
		this.path.add(nd);

		for (var c : nd.getSuperNodes()) {
			visit(c);
		}

		// Popping on return keeps visited equal to the current path, so a node reached again by
		// another branch is not taken for a cycle.
		visited.remove(nd);
		path.remove(path.size() - 1);
	}
}
