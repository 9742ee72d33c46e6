/*
 * Represents one long-running action on a database scope: its identifier, target, creation time,
 * description, type and current status. Every field is final, but the status sits in an
 * AtomicReference, so OperationRegistry can replace it while other threads read it. The class
 * implements AutoCloseable so try-with-resources enforces that the status reaches DONE or FAILED
 * before the block ends.
 */
package de.cybenix.semspect.server.core.context.operation;

import de.cybenix.semspect.server.core.CoreSettings;
import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.model.WrappedIdentifier;
import de.cybenix.semspect.server.core.model.ScopeIdentifier;

import java.time.ZonedDateTime;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicReference;

public class Operation2 implements AutoCloseable {
    private final WrappedIdentifier id;
    private final ScopeIdentifier target;
    private final ZonedDateTime timestamp;
    private final String description;
    private final OperationType type;
    /**
     * The status is the only changing state. Replacing it as a whole keeps readers from seeing a
     * half-updated OperationStatus object.
     */
    private final AtomicReference<OperationStatus> status;

    public Operation2(
            WrappedIdentifier id,
            ScopeIdentifier target,
            String description,
            OperationType type,
            ZonedDateTime time,
            OperationStatus status) {
        this.id = id;
        this.target = target;
        this.description = description;
        this.type = type;
        this.timestamp = time;
        this.status = new AtomicReference<>(status);
    }

    /**
     * Formats the current UTC time with TIMESTAMP_FORMAT and parses it back, so the timestamp
     * keeps only what that format holds. New operations start in STARTING, which counts as
     * running.
     */
    public Operation2(WrappedIdentifier id, ScopeIdentifier target, String description, OperationType type) {
        this(
                id,
                target,
                description,
                type,
                ZonedDateTime.parse(CoreSettings.TIMESTAMP_FORMAT.format(ZonedDateTime.now(CoreSettings.UTC_ZONE))),
                OperationStatus.create(StatusEnum.STARTING));
    }

    public WrappedIdentifier getId() {
        return id;
    }

    public ScopeIdentifier getTarget() {
        return target;
    }

    public ZonedDateTime getTimestamp() {
        return timestamp;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Package-private, so code outside this package changes status through
     * OperationRegistry.updateStatus, which also persists finished operations.
     */
    Operation2 setStatus(OperationStatus newStatus) {
        status.set(newStatus);
        return this;
    }

    public OperationStatus getStatus() {
        return status.get();
    }

    public OperationType getType() {
        return type;
    }

    /**
     * Identity is the identifier alone. Two instances with different status or target are equal
     * when their identifiers match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Operation2 that = (Operation2) o;
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", Operation2.class.getSimpleName() + "[", "]")
                .add("id=" + getId())
                .add("target=" + getTarget())
                .add("timestamp=" + getTimestamp())
                .add("description='" + getDescription() + "'")
                .add("type='" + getType() + "'")
                .add("status=" + getStatus())
                .toString();
    }

    /**
     * Throws while the status is STARTING or ONGOING. The status must be moved to DONE or FAILED
     * before the operation is closed.
     */
    @Override
    public void close() {
        if (status.get().getStatusEnum().isRunningState()) {
            throw new ServerError(
                    "When closing an operation status must be set to a completed state (done or error)");
        }
    }
}
