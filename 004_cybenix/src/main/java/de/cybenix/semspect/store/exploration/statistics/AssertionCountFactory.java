/*
 * Computes one count per property node id, in parallel, by calling a supplied function for each
 * id, and returns the results as a map from id to count. A call to generateAssertionCountMap first
 * creates a fixed thread pool in the threadPool field. It then submits one task per id and blocks
 * until every task is done, collecting each result into the map. In its finally block it shuts the
 * pool down and sets the field back to null. Because that one field is set and cleared on each
 * call, calls on the same instance must not overlap.
 */
package de.cybenix.semspect.store.exploration.statistics;

import it.unimi.dsi.fastutil.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

public class AssertionCountFactory {

    /*
    Store the function in an additional map => Map(Long:pNodeId, Long:numberOfAssertions)
     */

    private ExecutorService threadPool;
    /**
     * Runs on the pool's worker threads, one call per id and several at once, so it must tolerate
     * concurrent calls. It must not return null, because the task unboxes its result into a long.
     */
    private final Function<Long, Long> getAssertionCountForPNodeID;
    private final Set<Long> includedPropertyNodes;
    private final int numberOfThreads;

    public AssertionCountFactory(Set<Long> includedPropertyNodes, Function<Long, Long> getAssertionCountForPNodeID,
                                 final int numberOfThreads) {
        this.getAssertionCountForPNodeID = getAssertionCountForPNodeID;
        this.includedPropertyNodes = includedPropertyNodes;
        this.numberOfThreads = numberOfThreads;
    }

    // #################### Thread pool management

    private void init(){
        initThreadPool();
    }

    private void initThreadPool(){
        // numberOfThreads must be at least 1; Executors.newFixedThreadPool throws
        // IllegalArgumentException for zero or a negative value.
        this.threadPool = Executors.newFixedThreadPool(numberOfThreads);
    }

    private void terminate(){
        if(threadPool != null){
            // shutdownNow interrupts workers that are still running. The following wait lasts at
            // most 3 seconds, and its outcome does not change what happens next.
            threadPool.shutdownNow();

            try {
                threadPool.awaitTermination(3, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // An interrupt while waiting becomes an IllegalStateException with no cause
                // attached.
                throw new IllegalStateException();
            }
        }
        // Cleared even if the pool was never created, so the next call starts from a fresh pool.
        threadPool = null;
    }

    // ##################### Fast access management

    public Map<Long, Long> generateAssertionCountMap() {
        init();
        // Build tasks
        List<Callable<Pair>> tasks = new ArrayList<>(includedPropertyNodes.size());

        // The source is a Set, so each id gets exactly one task and no key is overwritten in the
        // result map.
        for (final var pNodeID : includedPropertyNodes) {
            tasks.add(() -> {
                // Get the number of assertions for this property node
                long numberOfAssertions = getAssertionCountForPNodeID.apply(pNodeID);
                return Pair.of(pNodeID, numberOfAssertions);
            });
        }
        // Execute all tasks and collect the counts
        Map<Long, Long> assertionCountPerPropertyNode = new HashMap<>(includedPropertyNodes.size());
        try {
            // invokeAll returns only after every task has finished or failed, and the futures come
            // back in the same order as the tasks.
            List<Future<Pair>> futures = threadPool.invokeAll(tasks);
            for(Future<Pair> future: futures){
                // A failed task, for example one that unboxed a null count, surfaces here as an
                // ExecutionException. The catch below rethrows it wrapped in a RuntimeException.
                Pair result = future.get();
                assertionCountPerPropertyNode.put((Long) result.key(), (Long) result.value());
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        } finally {
            // Runs on success and on every failure path, so no pool outlives the call.
            terminate();
        }
        return assertionCountPerPropertyNode;
    }
}
