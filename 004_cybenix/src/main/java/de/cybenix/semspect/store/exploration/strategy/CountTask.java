/*
 * Wraps one call to a class counter as a Runnable so it can be handed to an executor. The
 * constructor stores the counter, both class nodes, the direction, the optional filters and a
 * result map owned by the caller; run performs the count and merges it into that map.
 */
package de.cybenix.semspect.store.exploration.strategy;

import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.semspect.store.report.model.EdgeDirection;

import it.unimi.dsi.fastutil.longs.Long2LongMap;

import java.util.Set;

import javax.annotation.Nullable;

public class CountTask implements Runnable {
	
	private final ClassExplorationBase counter;
	private final Long2LongMap result;
	private final ClassNode subjectClass;
	private final ClassNode objectClass;
	@Nullable
	private final Set<Long> subjectFilter;
	@Nullable
	private final Set<Long> objectFilter;
	private final EdgeDirection direction;
	
	public CountTask(final ClassExplorationBase counter,
	                 final ClassNode subjectClass,
	                 final ClassNode objectClass,
	                 final EdgeDirection direction,
	                 @Nullable final Set<Long> subjectFilter,
	                 @Nullable final Set<Long> objectFilter,
	                 final Long2LongMap result) {
		this.counter = counter;
		this.subjectClass = subjectClass;
		this.objectClass = objectClass;
		this.direction = direction;
		this.subjectFilter = subjectFilter;
		this.objectFilter = objectFilter;
		this.result = result;
	}
	
	@Override
	public void run() {
		// Each class node is passed by its first id. An entry already in the result map under the
		// same key is overwritten, not summed.
		result.putAll(counter.computeSubgraph(subjectClass.getFirstId(),
				objectClass.getFirstId(),
				direction,
				subjectFilter,
				objectFilter));
	}
}
