/*
 * Common contract for a group of identifiers, exposed as a stream, with helpers for the first
 * element and a sorted string list.
 */
package de.cybenix.semspect.server.core.model;

import de.cybenix.semspect.server.core.error.ServerError;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public interface IdSet {
    IdSet EMPTY = new EmptyIdSet();

    Identifier single();

    default Identifier first() {
        // Unlike single(), this accepts several ids and returns the stream's first; an empty set
        // throws ServerError.
        return stream().findFirst().orElseThrow(ServerError::new);
    }

    Stream<Identifier> stream();

    default List<String> sortedStrings() {
        // Sorts by Identifier's natural order before converting each id to a string.
        return stream().sorted().map(Identifier::asString).collect(Collectors.toList());
    }
}
