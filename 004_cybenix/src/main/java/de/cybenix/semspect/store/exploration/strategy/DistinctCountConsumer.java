/*
 * Counts runs of consecutive triples that share a grouping value, counting each run at most once
 * and only if one of its triples passes both optional filters. It expects triples ordered by that
 * value, because a value that reappears after a different one starts a new run and is counted
 * again.
 */
package de.cybenix.semspect.store.exploration.strategy;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.semspect.store.report.model.EdgeDirection;

import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nullable;

class DistinctCountConsumer implements Consumer<IdTriple> {

	@Nullable
	private final Set<Long> subjectFilter;
	@Nullable
	private final Set<Long> objectFilter;
	private final EdgeDirection direction;
	private long count = 0L;
	private long subject;
	private long previousSubject = -1;
	private long object;
	private boolean seenThisObject = false;

	public long getCount() {
		return count;
	}

	public DistinctCountConsumer(@Nullable Set<Long> subjectFilter, @Nullable Set<Long> objectFilter, EdgeDirection direction) {
		this.subjectFilter = subjectFilter;
		this.objectFilter = objectFilter;
		this.direction = direction;
	}


	/**
	 * For OUT the triple's object is the grouping value and its subject is the other end; for IN
	 * the roles stay as in the triple. objectFilter is tested on the grouping value and
	 * subjectFilter on the other end. Example for OUT with no filters: objects o1, o1, o2 give a
	 * count of 2.
	 */
	public void consume(IdTriple t) {
		if (direction.equals(EdgeDirection.OUT)) {
			subject = t.getObject();
		} else {
			subject = t.getSubject();
		}

		if (direction.equals(EdgeDirection.OUT)) {
			object = t.getSubject();
		} else {
			object = t.getObject();
		}

		// A run whose first triples fail a filter can still be counted by a later triple of the
		// same run, because the flag is only set by a counted triple.
		seenThisObject = seenThisObject && subject == previousSubject;
		previousSubject = subject;
		//each run of equal grouping values is counted at most once
		if (seenThisObject) {
			return;
		}
		if (objectFilter != null && !objectFilter.contains(subject)) {
			return;
		}
		if (subjectFilter != null && !subjectFilter.contains(object)) {
			return;
		}

		count += 1l;
		seenThisObject = true;

	}

	@Override
	public void accept(IdTriple t) {
		consume(t);

	}
}
