/*
 * Pairs a search with a fixed candidate set, so callers pass only the probe.
 */
package de.cybenix.semspect.server.core.support.finder;

import java.util.List;
import java.util.Optional;

public interface BoundFinder<E1, E2> {

    Optional<E1> findFirst(E2 probe);

    List<E1> findAll(E2 probe);
}
