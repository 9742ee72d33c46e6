/*
 * An IdSet with no members: its stream is empty, and asking for its single id always throws a
 * ModelException.
 */
package de.cybenix.semspect.server.core.model;

import de.cybenix.semspect.server.core.exception.ModelException;

import java.util.stream.Stream;

class EmptyIdSet implements IdSet {

	@Override
	public Identifier getId() {
		throw new ModelException("No ids");
	}

	@Override
	public Stream<Identifier> stream() {
		return Stream.empty();
	}
}
