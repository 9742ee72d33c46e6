/*
 * A set of identifiers built through static factories. A single id is wrapped in an immutable
 * singleton set, and several ids go through CollectionUtils.copySet. The collector gathers stream
 * elements into a HashSet and hands it to the collection factory, which rejects an empty result.
 * getId succeeds only when exactly one id is held.
 */
package de.cybenix.semspect.server.core.model;

import de.cybenix.semspect.server.core.exception.ModelException;
import de.cybenix.semspect.server.core.exception.MultipleIdsNotSupportedError;
import de.cybenix.utils.collections.CollectionUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collector;
import java.util.stream.Stream;

public class IdSetImpl implements IdSet {
	private final Set<Identifier> ids;

	IdSetImpl(Set<Identifier> ids) {
		this.ids = ids;
	}

	public static IdSetImpl of(String id) {
		return of(ModelFactory.identifierOf(id));
	}

	public static IdSetImpl of(Identifier id) {
		return new IdSetImpl(Collections.singleton(id));
	}

	public static IdSetImpl of(Collection<Identifier> ids) {
		// Rejects empty input, so every instance built through of(Collection) holds at least one
		// id.
		if(ids.isEmpty()) {
			throw new ModelException("Empty ids not allowed.");
		}
		// A one-element collection becomes a singleton set; for example, [a] goes the same way as
		// of(a).
		if(ids.size() == 1) {
			return of(ids.iterator().next());
		} else {
			return new IdSetImpl(CollectionUtils.copySet(ids));
		}
	}

	/**
	 * The combiner merges partial sets from parallel streams. The finisher calls of(Collection),
	 * so collecting an empty stream throws a ModelException instead of returning EMPTY.
	 */
	public static Collector<Identifier, ?, IdSet> collector() {
		return Collector.<Identifier, Set<Identifier>, IdSet>of(
			HashSet::new,
			Set::add,
			(a, b) -> {
				a.addAll(b);
				return a;
			},
			IdSetImpl::of
		);
	}

	@Override
	public Identifier getId() {
		// Two or more ids raise MultipleIdsNotSupportedError. The empty check covers sets handed
		// straight to the package-private constructor.
		if(ids.size() > 1) {
			throw new MultipleIdsNotSupportedError();
		} else if(ids.isEmpty()) {
			throw new ModelException("Empty ids not allowed.");
		}
		return ids.iterator().next();
	}

	@Override
	public Stream<Identifier> stream() {
		return ids.stream();
	}
}
