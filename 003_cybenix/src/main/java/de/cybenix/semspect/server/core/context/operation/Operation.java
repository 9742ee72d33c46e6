/*
 * Records one task run against a DataStore: its id, target, creation time, description, options
 * and a status that can be replaced. The status starts as STARTING and is swapped atomically
 * through withStatus, so other threads can read it, for example when OperationManager lists
 * operations. Two operations are equal when their ids are equal, whatever their other fields. As
 * an AutoCloseable it is meant for try-with-resources, and close throws unless the status has left
 * the running states.
 */
package de.cybenix.semspect.server.core.context.operation;

import de.cybenix.semspect.server.core.exception.ServerException;
import de.cybenix.semspect.server.core.model.DataStore;
import de.cybenix.semspect.server.core.model.DelegatingIdentifier;

import java.time.ZonedDateTime;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicReference;

public class Operation implements AutoCloseable {
    private final DelegatingIdentifier id;
    private final DataStore target;
    private final ZonedDateTime timestamp;
    private final String description;
    private final OperationOptions type;
    /**
     * The AtomicReference lets one thread set the status while another reads it, without locking.
     */
    private final AtomicReference<OperationStatus> status;

    public Operation(DelegatingIdentifier id, DataStore target, String description, OperationOptions type) {
        // The timestamp is taken once at construction. OperationManager uses it to sort operations
        // and to choose which one to evict.
        this.timestamp = ZonedDateTime.now();
        // ofStatus accepts STARTING because only FAILED is rejected there, so each new operation
        // starts with no error.
        this.status = new AtomicReference<>(OperationStatus.ofStatus(StatusEnum.STARTING));
        this.id = id;
        this.target = target;
        this.description = description;
        this.type = type;
    }

    public DelegatingIdentifier getId() {
        return this.id;
    }

    public DataStore getTarget() {
        return this.target;
    }

    public ZonedDateTime getTimestamp() {
        return this.timestamp;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * The operation itself is returned, so a call can be chained, as in
     * op.withStatus(...).getStatus().
     */
    public Operation withStatus(OperationStatus status) {
        this.status.set(status);
        return this;
    }

    public OperationStatus getStatus() {
        return this.status.get();
    }

    public OperationOptions getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashCode both rest only on id, which matches the id key OperationManager
        // uses in its map.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Operation operation = (Operation) o;
        return Objects.equals(id, operation.id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", Operation.class.getSimpleName() + "[", "]")
                .add("id=" + getId())
                .add("target=" + getTarget())
                .add("timestamp=" + getTimestamp())
                .add("description='" + getDescription() + "'")
                .add("type='" + getType() + "'")
                .add("status=" + getStatus())
                .toString();
    }

    @Override
    public void close() {
        // In try-with-resources, if the body throws while the status is still running, this
        // exception is added to the body's exception as a suppressed one and does not replace it.
        if (status.get()
                .getStatus()
                .isRunningState()) {
            throw new ServerException("When closing an operation status must be set to a completed state (done or error)");
        }

    }
}
