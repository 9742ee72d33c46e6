package de.cybenix.semspect.store.exploration.resource.table;

import java.util.Map;
import java.util.Set;

/**
 * The predicates of one requested set: the resolved predicate ids with their IRIs, and the ids of
 * the special predicates among them, which are read as inverse predicates.
 */
public class PredicateData {

    private final Map<Long, String> namesById;

    private final Set<Long> inversePredicateIds;

    public PredicateData(Map<Long, String> namesById, Set<Long> inversePredicateIds) {
        this.namesById = namesById;
        this.inversePredicateIds = inversePredicateIds;
    }

    public Map<Long, String> getNamesById() {
        return namesById;
    }

    public Set<Long> getInversePredicateIds() {
        return inversePredicateIds;
    }
}
