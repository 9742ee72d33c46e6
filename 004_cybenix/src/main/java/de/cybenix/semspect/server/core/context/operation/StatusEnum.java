/*
 * Operation lifecycle states. STARTING and ONGOING count as running and lock their scope in
 * OperationRegistry, while DONE and FAILED count as finished.
 */
package de.cybenix.semspect.server.core.context.operation;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

public enum StatusEnum implements DataTransferObject{
    STARTING(true),
    ONGOING(true),
    DONE(false),
    FAILED(false);

    private final boolean isRunningState;

    StatusEnum(boolean isRunningState) {
        this.isRunningState = isRunningState;
    }

    public boolean isRunningState() {
        return isRunningState;
    }
  }
