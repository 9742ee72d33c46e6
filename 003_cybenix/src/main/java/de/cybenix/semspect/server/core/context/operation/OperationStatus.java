/*
 * Pairs a StatusEnum with an optional Throwable. The factory methods keep the rule that FAILED
 * always carries an error and other statuses carry none. The public constructor does not check
 * this pairing.
 */
package de.cybenix.semspect.server.core.context.operation;

import de.cybenix.semspect.server.core.exception.ServerException;

import javax.annotation.Nullable;

public class OperationStatus {
    private final StatusEnum status;
    private final Throwable error;

    public OperationStatus(StatusEnum status, @Nullable Throwable error) {
        this.status = status;
        this.error = error;
    }

    public static OperationStatus ofStatus(StatusEnum status) {
        // FAILED is rejected here so that a failed status cannot be created without a cause
        // through ofStatus. Callers use ofError for failures.
        if (status == StatusEnum.FAILED) {
            throw new ServerException("Status failed requires an exception");
        } else {
            return new OperationStatus(status, null);
        }
    }

    public static OperationStatus ofError(Throwable t) {
        return new OperationStatus(StatusEnum.FAILED, t);
    }

    public StatusEnum getStatus() {
        return status;
    }

    /**
     * This returns null for any status built by ofStatus.
     */
    public Throwable getError() {
        return error;
    }
}
