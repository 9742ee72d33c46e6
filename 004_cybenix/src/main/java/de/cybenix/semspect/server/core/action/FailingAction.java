/*
 * Action that always fails: execute() throws a WrappedException around the stored cause and never
 * returns a value.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.error.WrappedException;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject$Empty;

public class FailingAction implements EmptyAction {
    private final Throwable cause;

    public FailingAction(Throwable cause) {
        this.cause = cause;
    }

    public static FailingAction of(Throwable cause) {
        return new FailingAction(cause);
    }

    /**
     * The declared return type only lets execute() return the call; this method always throws.
     */
    public DataTransferObject$Empty throwCause() {
        throw new WrappedException(this.cause);
    }

    @Override
    public DataTransferObject execute() {
        return throwCause();
    }
}
