/*
 * Keeps a bounded history of operations for each DataStore, in one concurrent map keyed by
 * operation id. startOperation refuses to start while any operation on the same store is still
 * running. Before adding the new operation it evicts the oldest ones, so a store keeps at most
 * maxOperations entries (10 by default). Listing and filtering return only the given store's
 * operations, newest first. clearOperations removes every entry of a store, whatever its status.
 */
package de.cybenix.semspect.server.core.context.operation;

import de.cybenix.semspect.server.core.exception.OperationInProgressException;
import de.cybenix.semspect.server.core.model.DataStore;
import de.cybenix.semspect.server.core.model.DelegatingIdentifier;
import de.cybenix.semspect.server.core.model.ModelFactory;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.tinylog.Logger;

public class OperationManager {
    private static final int MAX_OPERATIONS = 10;
    private final int maxOperations;
    /**
     * The map is shared by all stores. Each lookup by store scans every value and compares targets
     * with equals.
     */
    private final ConcurrentHashMap<DelegatingIdentifier, Operation> operations = new ConcurrentHashMap<>();

    /**
     * The constructor is package-private so code in this package can choose a different limit from
     * the default.
     */
    OperationManager(int maxOperations) {
        this.maxOperations = maxOperations;
    }

    public OperationManager() {
        this(MAX_OPERATIONS);
    }

    public List<Operation> listOperations(DataStore dataStore) {
        return filterOperations(dataStore, o -> true);
    }

    /**
     * The results are sorted by timestamp in descending order, so index 0 is the most recently
     * created match.
     */
    public List<Operation> filterOperations(DataStore dataStore, Predicate<Operation> predicate) {
        return operations.values()
                .stream()
                .filter(o -> o.getTarget()
                        .equals(dataStore))
                .filter(predicate)
                .sorted(Comparator.comparing(Operation::getTimestamp)
                        .reversed())
                .collect(Collectors.toList());
    }

    /**
     * The ids are collected first and then removed as a batch, including those of operations that
     * are still running.
     */
    public void clearOperations(DataStore dataStore) {
        List<DelegatingIdentifier> collect = listOperations(dataStore).stream()
                .map(Operation::getId)
                .collect(Collectors.toList());
        operations.keySet()
                .removeAll(collect);
    }

    /**
     * The method is synchronized so that two concurrent starts cannot both pass the running check
     * before either adds its operation.
     */
    synchronized public Operation startOperation(DataStore dataStore, String description, OperationOptions type) {
        Operation op = new Operation(
                ModelFactory.uniqueIdOf(dataStore),
                dataStore,
                description,
                type
        );

        Logger.debug("Check if operation is in progress on {}", dataStore);
        List<Operation> found = filterOperations(dataStore, o -> o.getStatus()
                .getStatus()
                .isRunningState());
        if (!found.isEmpty()) {
            // The list is newest first, so the exception reports the most recently started running
            // operation.
            throw new OperationInProgressException(found.get(0)
                    .getId());
        }
        Logger.debug("No operation in progress on {}", dataStore);
        // The trim happens before the put, which leaves room for exactly the new operation.
        trimOperations(dataStore);
        operations.put(op.getId(), op);
        return op;
    }

    // Drops the oldest operations of the store until one more fits within the limit.
    private void trimOperations(DataStore dataStore) {
        Logger.debug("Trimming number of operations for database {} down to ", dataStore, maxOperations);
        List<Operation> ops = listOperations(dataStore);

        // For example, with a limit of 10 and 10 stored operations, 11 > 10 removes the oldest and
        // the list drops to 9. Then 10 > 10 is false and the loop ends. The list is re-read after
        // each removal.
        while (ops.size() + 1 > maxOperations) {
            Logger.debug("Max number of operations exceeded for {}. Removing oldest operation.", dataStore);
            Optional<DelegatingIdentifier> oldest = ops.stream()
                    .min(Comparator.comparing(Operation::getTimestamp))
                    .map(Operation::getId);
            Logger.debug("Oldest operation id is {}. Removing operation", oldest);
            oldest.ifPresent(operations::remove);
            ops = listOperations(dataStore);
        }
    }
}
