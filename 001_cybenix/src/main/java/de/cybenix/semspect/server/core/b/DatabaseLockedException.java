/*
 * Business error saying an operation in progress holds the database, exposing that operation's id.
 */
package de.cybenix.semspect.server.core.b;

import de.cybenix.semspect.server.core.model.Operation;

public class DatabaseLockedException extends BusinessException {
    private final String operationId;

    public DatabaseLockedException(Operation operation) {
        // The id is read for the message before the field is set, so a null operation throws
        // NullPointerException.
        super(ErrorCode.DATABASE_OPERATION_IN_PROGRESS, "Database locked by operation with id: " + operation.getId());
        this.operationId = operation.getId();
    }

    public String getOperationId() {
        return operationId;
    }
}
