/*
 * Runs the direct index exploration and then sets every incoming and outgoing record count to 1,
 * so the result only marks which connections exist. The asynchronous variant runs the same work
 * synchronously on the calling thread and ignores the executor.
 */
package de.cybenix.semspect.store.exploration.strategy;

import de.cybenix.semspect.store.query.connection.ConnectionFinder;
import de.cybenix.semspect.store.exploration.categories.UserDefinedCategoryManager;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.jetbrains.annotations.Nullable;

public class MarkedExploration extends Exploration {

    private final DirectIndexExploration individualExploration;

    public MarkedExploration(ConnectionFinder finder, boolean firstOnly, UserDefinedCategoryManager categoryManager) {
        super(finder, firstOnly, categoryManager);
        this.individualExploration = new DirectIndexExploration(finder, firstOnly, categoryManager);
    }

    @Override
    public List<Neighborhood> exploreWith(String className, @Nullable Set<Long> knownSetOfClassNodes) {
        List<Neighborhood> list = this.individualExploration.exploreWith(className, knownSetOfClassNodes);
        for (Neighborhood neighborhood : list) {
            // Overwrites the counts in place on the records returned by the delegate; the list and
            // its neighborhoods are returned as they are.
            neighborhood.getIncoming().forEach(r -> r.setResults(1L));
            neighborhood.getOutgoing().forEach(r -> r.setResults(1L));
        }
        return list;
    }

    @Override
    public List<Neighborhood> exploreAsync(String className, @Nullable Set<Long> classNodes, ExecutorService service) {
        return exploreWith(className, classNodes);
    }
}
