/*
 * Tracks operations per database scope in a concurrent map keyed by operation identifier, and
 * allows one running operation per scope at a time. At construction it loads the finished
 * operations from the OperationStore and drops any that were stored as running. Starting an
 * operation checks the lock, trims the history and registers the new entry. Completing one through
 * updateStatus, or removing a scope's operations, hands a snapshot of the finished operations to
 * the store for writing.
 */
package de.cybenix.semspect.server.core.context.operation;

import de.cybenix.semspect.server.core.error.DatabaseLockedException;
import de.cybenix.semspect.server.core.context.operation.storage.OperationStore;
import de.cybenix.semspect.server.core.model.WrappedIdentifier;
import de.cybenix.semspect.server.core.model.ScopeIdentifier;
import de.cybenix.semspect.server.core.model.ModelFactory;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.tinylog.Logger;

public class OperationRegistry implements Closeable {

	private static final int DEFAULT_MAX_OPERATIONS = 10;
	private final int maxOperations;
	/**
	 * Holds finished and running operations for all scopes. Queries filter by target each time.
	 */
	private final ConcurrentHashMap<WrappedIdentifier, Operation2> operations = new ConcurrentHashMap<>();
	private final OperationStore store;



	OperationRegistry(int maxOperations, OperationStore store) {
		this.maxOperations = maxOperations;
		this.store = store;
		init();
	}

	public OperationRegistry(OperationStore store) {
		this(DEFAULT_MAX_OPERATIONS, store);
	}

	/**
	 * Only finished operations from the store are kept. A stored STARTING or ONGOING entry is
	 * discarded, so it cannot lock its scope.
	 */
	private void init() {
		store
				.readOperations()
				.stream()
				.filter(o -> !o.getStatus().getStatusEnum().isRunningState())
				.forEach(operation -> operations.put(operation.getId(), operation));
	}


	public List<Operation2> getOperations(ScopeIdentifier target) {
		return getOperations(target, o -> true);
	}

	/**
	 * Results are newest first, which startOperation relies on when it reports the first running
	 * operation.
	 */
	public List<Operation2> getOperations(ScopeIdentifier target, Predicate<Operation2> predicate) {
		return operations
				.values()
				.stream()
				.filter(o -> o.getTarget().equals(target))
				.filter(predicate)
				.sorted(Comparator.comparing(Operation2::getTimestamp).reversed())
				.collect(Collectors.toList());
	}

	/**
	 * Removes every operation for the target, including a running one, then persists what remains.
	 */
	public void removeOperations(ScopeIdentifier target) {
		getOperations(target)
				.stream()
				.map(Operation2::getId)
				.toList()
				.forEach(operations::remove);
		this.persistFinished();
	}

	/**
	 * Synchronized, so two concurrent calls cannot both pass the running check for the same scope.
	 * updateStatus and removeOperations are not synchronized with it.
	 */
	public synchronized Operation2 startOperation(ScopeIdentifier target, String description, OperationType type) {
		var operation = new Operation2(ModelFactory.wrappedIdentifierOf(target), target, description, type);
		Logger.debug("Check if operation is in progress on {}", target);
		var statusOperations = getOperations(target, o -> o.getStatus().getStatusEnum().isRunningState());
		if (!statusOperations.isEmpty()) {
			throw new DatabaseLockedException(statusOperations.get(0).getId());
		}
		Logger.debug("No operation in progress on {}", target);
		// At this point no operation on the target is running, so trimming only drops finished
		// ones.
		trimOperations(target);
		operations.put(operation.getId(), operation);
		return operation;
	}

	private void trimOperations(ScopeIdentifier target) {
		Logger.debug("Trimming number of operations for database {} down to {}", target, maxOperations);
		var statusOperations = this.getOperations(target);
		// The +1 reserves room for the new operation. With maxOperations 10 and 10 stored, one
		// pass removes the oldest and stops at 9.
		while (statusOperations.size() + 1 > maxOperations) {
			Logger.debug("Max number of operations exceeded for {}. Removing oldest operation.", target);
			var oldest = statusOperations
					.stream()
					.min(Comparator.comparing(Operation2::getTimestamp))
					.map(Operation2::getId);
			Logger.debug("Oldest operation id is {}. Removing operation", oldest);
			oldest.ifPresent(operations::remove);
			//reload status
			statusOperations = this.getOperations(target);
		}
	}

	/**
	 * Running statuses are only set in memory. Persisting happens once DONE or FAILED is reached.
	 */
	public void updateStatus(Operation2 operation, OperationStatus newStatus) {
		operation.setStatus(newStatus);
		if (!newStatus.getStatusEnum().isRunningState()) {
			this.persistFinished();
		}
	}

  /**
   * The supplier copies the map's values when the store evaluates it, and leaves running
   * operations out of the written list.
   */
  private void persistFinished() {
	  Supplier<List<Operation2>> persistFinished =
      () -> new ArrayList<>(operations.values())
        .stream()
        .filter(o -> !o.getStatus().getStatusEnum().isRunningState())
        .toList();
		store.submitWrite(persistFinished);
	}

	@Override
	public void close()  {
		store.close();
	}
}
