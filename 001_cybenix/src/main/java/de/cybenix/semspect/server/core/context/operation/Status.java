/*
 * Holds an operation's state as a StatusEnum plus an optional error message, with setters that
 * return this for chaining. A FAILED status is meant to carry a message, so createStatus rejects
 * FAILED and createFailedStatus builds one from a Throwable's message.
 */
package de.cybenix.semspect.server.core.context.operation;

import de.cybenix.semspect.server.core.b.UnsupportedQueryException;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

import java.util.Objects;
import java.util.StringJoiner;

public class Status implements DataTransferObject {

  private StatusEnum statusEnum;

  private String error;

  public static Status createStatus(StatusEnum statusEnum) {
    if (statusEnum == StatusEnum.FAILED) {
      throw new UnsupportedQueryException("Status failed requires an exception");
    } else {
      return new Status().setStatusEnum(statusEnum);
    }
  }

  /**
   * The error is reason.getMessage(), which is null for a throwable built without a message.
   */
  public static Status createFailedStatus(Throwable reason) {
    return new Status().setStatusEnum(StatusEnum.FAILED).setError(reason.getMessage());
  }

  public StatusEnum getStatusEnum() {
    return statusEnum;
  }

  public String getError() {
    return error;
  }

  public Status setStatusEnum(StatusEnum statusEnum) {
    this.statusEnum = statusEnum;
    return this;
  }

  public Status setError(String error) {
    this.error = error;
    return this;
  }

  @Override
  public boolean equals(Object o) {
    // Two statuses are equal when both the enum value and the error text match, nulls included.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Status status = (Status) o;
    return statusEnum == status.statusEnum && Objects.equals(error, status.error);
  }

  @Override
  public int hashCode() {
    return 31 * Objects.hashCode(statusEnum) + Objects.hashCode(error);
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", Status.class.getSimpleName() + "[", "]")
        .add("statusEnum=" + getStatusEnum())
        .add("error='" + getError() + "'")
        .toString();
  }
}
