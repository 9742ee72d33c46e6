/*
 * Carries the BACKEND_NOT_OUT_OF_SYNC code, whose status is 200, together with the DataVersionId
 * it concerns. That id is stored as passed, unchecked, and is read back through getElement.
 */
package de.cybenix.semspect.server.core.exception;

import de.cybenix.semspect.server.core.model.DataVersionId;

public class BackendNotOutOfSyncException extends SemspectException {
    private final DataVersionId element;

    public BackendNotOutOfSyncException(DataVersionId element) {
        super(ErrorCode.BACKEND_NOT_OUT_OF_SYNC, "backend not out of sync");
        this.element = element;
    }

    public DataVersionId getElement() {
        return element;
    }
}
