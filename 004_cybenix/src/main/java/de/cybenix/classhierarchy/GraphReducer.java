/*
 * reduce drops self-loops, finds cycles with CycleDetector, and has mergeCycles fold each group of
 * overlapping cycles into one representative node. The representative takes the group's other
 * members as equivalents and replaces them in the id-keyed map under every id it reports.
 * transitiveReduction and maxDepth walk getSubNodes and are not called by reduce.
 */
package de.cybenix.classhierarchy;

import de.cybenix.a.k.log.LogContext;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

/**
 * An algorithm to reduce an equivalence hierarchy.
 *
 * Cycles are merged into equivalent nodes and transitive edges can be removed.
 */
public abstract class GraphReducer<T extends HierarchyNode<T>> {
	/**
	 * Reduces the given nodes.
	 */
	protected void reduce(Map<Long, T> nds) {
		// Without this step, a node that lists itself would come back from CycleDetector as a
		// one-node cycle.
		for (var n : nds.values()) {
			n.removeParent(n);
			n.removeChild(n);
		}

		var cycleDetector = new CycleDetector<>(nds.values());
		var cycles = cycleDetector.findCycles();
		mergeCycles(cycles, nds);
	}

	protected void mergeCycles(Collection<List<T>> cycles, Map<Long, T> nodes) {
		if (cycles.isEmpty()) {
			return;
		}

		Set<Set<T>> cycleSets = new UnifiedSet<>();

		// The caller's collection is emptied here. Example: with cycles {A,B}, {C,D} and {B,C},
		// the first pass grows {A,B} to {A,B,C} and skips {C,D}, so a second pass is needed to
		// absorb it.
		while (!cycles.isEmpty()) {
			var it = cycles.iterator();

			Set<T> s = new UnifiedSet<>(it.next());
			it.remove();


			boolean grown;
			do {
				grown = false;
				it = cycles.iterator();
				while (it.hasNext()) {
					var other = it.next();
					if (!Collections.disjoint(s, other)) {
						s.addAll(other);
						it.remove();
						grown = true;
					}
				}
			} while (grown);
			cycleSets.add(s);
		}

		// The representative is whichever member the set yields first. It is removed from the set
		// so that it is not listed among its own equivalents.
		for (var cycle : cycleSets) {
			var node = cycle.iterator().next();
			cycle.remove(node);
			node.setEquivalents(cycle);
			nodes.values().removeAll(cycle);
			for (var id : node.getIds()) {
				nodes.put(id, node);
			} 
		}
	}

	protected void transitiveReduction(Map<Long, T> nds) {
		var log = LogContext.current();
		log.info("Performing transitive reduction...");

		for (var nd : nds.values()) {
			// Copied to an array because removeReachable shrinks this same set during the loop.
			// Example: if nd links to P and Q and P links to Q, then Q is dropped from nd.
			var parents = nd.getSubNodes().toArray();
			for (int i = 0, parentsLength = parents.length; i < parentsLength; ++i) {
				var parent = (HierarchyNode<T>) parents[i];
				for (var ancestor : parent.getSubNodes()) {
					removeReachable(nd, ancestor);
				}
			}
		}
	}

	/**
	 * The recursion ends only if getSubNodes forms no cycle, so it needs cycles merged beforehand.
	 */
	private void removeReachable(T nd, T ancestor) {
		nd.getSubNodes().remove(ancestor);
		for (var parent : ancestor.getSubNodes()) {
			removeReachable(nd, parent);
		}
	}

	/**
	 * Counts nodes on the longest getSubNodes chain: A, B, C gives 3, and an empty collection
	 * gives 0.
	 */
	protected int maxDepth(Collection<T> nds) {
		var depth = 0;
		for (var nd : nds) {
			var h = depthFrom(1, nd);
			depth = Math.max(depth, h);
		}
		return depth;
	}

	protected int depthFrom(int d, T nd) {
		var parents = nd.getSubNodes();
		if (parents == null) {
			return d;
		}
		int depth = d;
		for (var parent : parents) {
			depth = Math.max(depth, depthFrom(d + 1, parent));
		}
		return depth;
	}
}
