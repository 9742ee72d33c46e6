/*
 * Represents an id set with no members: its stream yields nothing, and asking for the single id
 * fails with a ServerError.
 */
package de.cybenix.semspect.server.core.model;

import de.cybenix.semspect.server.core.error.ServerError;

import java.util.stream.Stream;

class EmptyIdSet implements IdSet {
    @Override
    public Identifier single() {
        throw new ServerError("No ids");
    }

    @Override
    public Stream<Identifier> stream() {
        return Stream.empty();
    }
}
