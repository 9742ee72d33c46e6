/*
 * Wraps a LabeledObject and forwards its label, description, properties and id to it, adding a
 * count and an optional stream of predecessors. The two-argument factory leaves predecessors
 * absent, and reading them then throws. The count is stored as given and is not derived from the
 * stream.
 */
package de.cybenix.semspect.server.core.model.entry;

import de.cybenix.semspect.server.core.exception.ModelException;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.LabeledObject;

import java.util.Collection;
import java.util.Optional;
import java.util.stream.Stream;

import javax.annotation.Nullable;

public class CountedPredecessorsImpl implements CountedPredecessors {
	private final LabeledObject labeled;
	/**
	 * Null when built without predecessors. A Java stream can be consumed only once, so
	 * getPredecessors hands out the same stream every time, and a second terminal operation on it
	 * fails.
	 */
	private final Stream<Identifier> predecessors;
	private final long count;

	private CountedPredecessorsImpl(LabeledObject labeled,
			@Nullable Stream<Identifier> predecessors, long count) {
		this.labeled = labeled;
		this.predecessors = predecessors;
		this.count = count;
	}

	public static CountedPredecessorsImpl of(
			LabeledObject labeled,
			Stream<Identifier> predecessors,
			long count) {
		return new CountedPredecessorsImpl(labeled, predecessors, count);
	}

	/**
	 * Use when only the count is known; getPredecessors will then throw a ModelException.
	 */
	public static CountedPredecessorsImpl of(LabeledObject labeled, long count) {
		return new CountedPredecessorsImpl(labeled, null, count);
	}

	@Override
	public Optional<String> getDescription() {
		return labeled.getDescription();
	}

	@Override
	public Optional<String> getLabel() {
		return labeled.getLabel();
	}

	@Override
	public long getCount() {
		return count;
	}

	@Override
	public Stream<Identifier> getPredecessors() {
		// Signals that the count-only factory built this instance, rather than returning an empty
		// stream.
		if(predecessors == null) {
			throw new ModelException("Predecessors were not fetched.");
		}
		return predecessors;
	}

	@Override
	public Collection<Category2> getProperties() {
		return labeled.getProperties();
	}

	@Override
	public Identifier getId() {
		return labeled.getId();
	}
}
