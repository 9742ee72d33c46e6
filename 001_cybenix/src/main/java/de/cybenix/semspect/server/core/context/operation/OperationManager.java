/*
 * Keeps the operations of all databases in memory, keyed by id, and writes the finished ones
 * through an OperationStorage. At construction it loads the stored operations, skipping any in a
 * running state. createOperation refuses to start work on a database that already has a running
 * operation, trims that database's history to make room, and registers the new operation.
 * updateStatus then changes its status and, once that status is no longer running, schedules a
 * write of every non-running operation. Closing the manager closes the storage.
 */
package de.cybenix.semspect.server.core.context.operation;

import de.cybenix.semspect.server.core.context.operation.storage.OperationStorage;
import de.cybenix.semspect.server.core.b.DatabaseLockedException;
import de.cybenix.semspect.server.core.model.ContextId;
import de.cybenix.semspect.server.core.model.Database;
import de.cybenix.semspect.server.core.model.Ids;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.tinylog.Logger;

public class OperationManager implements Closeable {

  private static final int DEFAULT_MAX_OPERATIONS = 10;

  private final int maxOperations;
  /**
   * Concurrent map, so the storage thread can iterate it through the snapshot supplier while
   * operations are added or removed.
   */
  private final ConcurrentHashMap<ContextId, Operation> operations = new ConcurrentHashMap<>();

  private final OperationStorage storage;

  OperationManager(int maxOperations, OperationStorage storage) {
    this.maxOperations = maxOperations;
    this.storage = storage;
    loadOperations();
  }

  public OperationManager(OperationStorage storage) {
    this(DEFAULT_MAX_OPERATIONS, storage);
  }

  private void loadOperations() {
    storage.read().stream()
        .filter(op -> !op.getStatus().getStatusEnum().isRunningState())
        .forEach(op -> operations.put(op.getId(), op));
  }

  public List<Operation> getOperations(Database filter) {
    return getOperations(filter, op -> true);
  }

  /**
   * Returns the operations whose target equals filter and that pass predicate, newest timestamp
   * first.
   */
  public List<Operation> getOperations(Database filter, Predicate<Operation> predicate) {
    return operations.values().stream()
        .filter(op -> op.getTarget().equals(filter))
        .filter(predicate)
        .sorted(Comparator.comparing(Operation::getTimestamp).reversed())
        .collect(Collectors.toList());
  }

  /**
   * Removes every operation of target, running ones included, then schedules a write.
   */
  public void clearOperations(Database target) {
    List<ContextId> opsToDelete =
        getOperations(target).stream().map(Operation::getId).collect(Collectors.toList());
    operations.keySet().removeAll(opsToDelete);
    persist();
  }

  /**
   * Synchronized so the check for a running operation and the insert happen as one step for
   * concurrent callers; the exception carries the id of the newest running operation.
   */
  public synchronized Operation createOperation(
      Database target, String description, OperationType operationType) {
    Operation operation =
        new Operation(Ids.newContextId(target), target, description, operationType);

    Logger.debug("Check if operation is in progress on {}", target);
    List<Operation> ongoingOperations =
        getOperations(target, op -> op.getStatus().getStatusEnum().isRunningState());

    if (!ongoingOperations.isEmpty()) {
      throw new DatabaseLockedException(ongoingOperations.get(0).getId());
    }
    Logger.debug("No operation in progress on {}", target);

    trimOperations(target);

    operations.put(operation.getId(), operation);

    return operation;
  }

  private void trimOperations(Database target) {
    Logger.debug("Trimming number of operations for database {} down to {}", target, maxOperations);
    List<Operation> operationsByDatabase = getOperations(target);

    // Leaves room for the operation about to be added: with maxOperations 10 and 10 stored, one
    // pass drops the oldest, leaving 9, and the new one makes 10. Removals here are not written
    // until the next persist.
    while (operationsByDatabase.size() + 1 > maxOperations) {
      Logger.debug("Max number of operations exceeded for {}. Removing oldest operation.", target);
      Optional<ContextId> oldestOperationId =
          operationsByDatabase.stream()
              .min(Comparator.comparing(Operation::getTimestamp))
              .map(Operation::getId);

      Logger.debug("Oldest operation id is {}. Removing operation", oldestOperationId);
      oldestOperationId.ifPresent(operations::remove);
      operationsByDatabase = getOperations(target);
    }
  }

  public void updateStatus(Operation operation, Status status) {
    operation.setStatus(status);

    // Persisted snapshots exclude running operations, so only a move to a finished state triggers
    // a write.
    if (status.getStatusEnum().isRunningState()) {
      return;
    }
    persist();
  }

  private void persist() {
    // The supplier runs later on the storage thread, so the write sees the map as it is then, not
    // as it was at this call.
    Supplier<List<Operation>> snapshotSupplier =
        () ->
            new ArrayList<>(operations.values()).stream()
                .filter(op -> !op.getStatus().getStatusEnum().isRunningState())
                .toList();

    storage.scheduleWrite(snapshotSupplier);
  }

  @Override
  public void close() {
    storage.close();
  }
}
