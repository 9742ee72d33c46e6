/*
 * Strategies whose supplier PathSearcher passes on to its IteratorFactory.
 */
package de.cybenix.semspect.store.path.strategy;

public enum IterationStrategy {
    DYNAMICALLY_DETERMINED, QUERY_PER_INDIVIDUAL, INDEX_ITERATION
}
