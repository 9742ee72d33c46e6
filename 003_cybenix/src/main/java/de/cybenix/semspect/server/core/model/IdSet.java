/*
 * A set of identifiers read through a stream, with defaults that derive the first id and the
 * sorted string names from that stream.
 */
package de.cybenix.semspect.server.core.model;

import de.cybenix.semspect.server.core.exception.ModelException;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public interface IdSet {
	/**
	 * A shared empty instance; calling getId on it throws.
	 */
	IdSet EMPTY = new EmptyIdSet();

	Identifier getId();

	/**
	 * Takes whatever the stream yields first. An empty stream throws a ModelException.
	 */
	default Identifier getFirstId() {
		return stream()
				.findFirst()
				.orElseThrow(ModelException::new);
	}

	Stream<Identifier> stream();

	/**
	 * Sorts by the identifiers' natural ordering before converting each one to its string.
	 */
	default List<String> getNames() {
		return stream()
				.sorted()
				.map(Identifier::asString)
				.collect(Collectors.toList());
	}

}
