/*
 * Mutable status value for an operation: a StatusEnum plus an optional error message. The
 * factories keep FAILED tied to a Throwable, while the chained setters allow any combination.
 * Equality and hashing cover both fields, so two statuses with the same state and message compare
 * equal.
 */
package de.cybenix.semspect.server.core.context.operation;

import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

import java.util.Objects;
import java.util.StringJoiner;

public class OperationStatus implements DataTransferObject {

    private StatusEnum statusEnum;
    private String error;

    /**
     * Rejects FAILED, so a failure status is only built through failed with its cause.
     */
    public static OperationStatus create(StatusEnum status) {
        if (status == StatusEnum.FAILED)
            throw new ServerError("Status failed requires an exception");
        return new OperationStatus().setStatusEnum(status);
    }


    /**
     * Stores only the message text, so the Throwable itself is not kept. A Throwable without a
     * message leaves error null.
     */
    public static OperationStatus failed(Throwable t) {
        return new OperationStatus().setStatusEnum(StatusEnum.FAILED).setError(t.getMessage());
    }

    public StatusEnum getStatusEnum() {
        return statusEnum;
    }

    public String getError() {
        return error;
    }

    public OperationStatus setStatusEnum(StatusEnum statusEnum) {
        this.statusEnum = statusEnum;
        return this;
    }

    public OperationStatus setError(String error) {
        this.error = error;
        return this;
    }

    /**
     * There is no same-reference shortcut. A null error on both sides counts as equal through
     * Objects.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;
        OperationStatus that = (OperationStatus) o;
        return statusEnum == that.statusEnum && Objects.equals(error, that.error);
    }

    @Override
    public int hashCode() {
        return 31 * Objects.hashCode(statusEnum) + Objects.hashCode(error);
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", OperationStatus.class.getSimpleName() + "[", "]")
                .add("statusEnum=" + getStatusEnum())
                .add("error='" + getError() + "'")
                .toString();
    }
}
