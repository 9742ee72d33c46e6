package de.cybenix.semspect.store.query.connection;

/**
 * How exploration queries are answered: one query per individual, by iterating the index,
 * or chosen at runtime.
 */
public enum ExplorationMode {

    /**
     * Chosen per query from filter sizes and sort order.
     */
    DYNAMICALLY_DETERMINED,

    QUERY_PER_INDIVIDUAL,

    INDEX_ITERATION

}
