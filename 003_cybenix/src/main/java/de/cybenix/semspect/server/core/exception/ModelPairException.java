package de.cybenix.semspect.server.core.exception;

import de.cybenix.semspect.server.core.model.FrontendDataVersion;

public class ModelPairException extends ModelException {
    private final FrontendDataVersion first;
    private final FrontendDataVersion second;

    /**
     * Sets no message of its own; the two versions are reachable only through getFirst and
     * getSecond.
     */
    public ModelPairException(FrontendDataVersion first, FrontendDataVersion second) {
        this.first = first;
        this.second = second;
    }

    public FrontendDataVersion getFirst() {
        return first;
    }

    public FrontendDataVersion getSecond() {
        return second;
    }
}
