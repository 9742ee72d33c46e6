package de.cybenix.semspect.server.core.exception;

import de.cybenix.semspect.server.core.model.FrontendDataVersion;

public class BackendNotOutOfSyncException extends SemspectException {
    private final FrontendDataVersion element;

    /**
     * Its code carries status 200; the version passed in is returned by getElement.
     */
    public BackendNotOutOfSyncException(FrontendDataVersion element) {
        super(ErrorCode.BACKEND_NOT_OUT_OF_SYNC, "backend not out of sync");
        this.element = element;
    }

    public FrontendDataVersion getElement() {
        return element;
    }
}
