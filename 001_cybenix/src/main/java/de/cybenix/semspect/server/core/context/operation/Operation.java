/*
 * Represents one tracked action on a database: an id, the target database, a creation timestamp, a
 * description, a type and a status. Only the status can change after construction. It is held in
 * an atomic reference, so a status set on one thread is seen by readers on others. Equality and
 * hash code use only the id. Closing the object throws while the status is still in a running
 * state.
 */
package de.cybenix.semspect.server.core.context.operation;

import de.cybenix.semspect.server.core.ServerPaths;
import de.cybenix.semspect.server.core.b.UnsupportedQueryException;
import de.cybenix.semspect.server.core.model.ContextId;
import de.cybenix.semspect.server.core.model.Database;

import java.time.ZonedDateTime;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicReference;

public class Operation implements AutoCloseable {

  private final ContextId id;
  private final Database target;
  private final ZonedDateTime timestamp;
  private final String description;
  private final OperationType type;
  private final AtomicReference<Status> status;

  public Operation(
      ContextId id,
      Database target,
      String description,
      OperationType type,
      ZonedDateTime timestamp,
      Status status) {
    this.id = id;
    this.target = target;
    this.description = description;
    this.type = type;
    this.timestamp = timestamp;
    this.status = new AtomicReference<>(status);
  }

  /**
   * The current UTC time is formatted with the server date-time format and parsed back, so the
   * timestamp holds the same value OperationStorage gets when it writes it with that format and
   * later parses it; a new operation starts as STARTING.
   */
  public Operation(ContextId id, Database target, String description, OperationType type) {
    this(
        id,
        target,
        description,
        type,
        ZonedDateTime.parse(
            ServerPaths.DATE_TIME_FORMAT.format(ZonedDateTime.now(ServerPaths.UTC_ZONE))),
        Status.createStatus(StatusEnum.STARTING));
  }

  public ContextId getId() {
    return id;
  }

  public Database getTarget() {
    return target;
  }

  public ZonedDateTime getTimestamp() {
    return timestamp;
  }

  public String getDescription() {
    return description;
  }

  /**
   * Package-private, so only code in this package can change a status; returns this for chaining.
   */
  Operation setStatus(Status status) {
    this.status.set(status);
    return this;
  }

  public Status getStatus() {
    return status.get();
  }

  public OperationType getType() {
    return type;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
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

  /**
   * Meant for try-with-resources: leaving the block while the status is still in a running state
   * raises an exception.
   */
  @Override
  public void close() {
    if (status.get().getStatusEnum().isRunningState()) {
      throw new UnsupportedQueryException(
          "When closing an operation status must be set to a completed state (done or error)");
    }
  }
}
