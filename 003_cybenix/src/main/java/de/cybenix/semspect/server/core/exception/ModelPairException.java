/*
 * ModelException subtype that records two DataVersionIds, first and second, both stored as passed.
 * It passes nothing to its superclass constructor, so it sets no message of its own.
 */
package de.cybenix.semspect.server.core.exception;

import de.cybenix.semspect.server.core.model.DataVersionId;

public class ModelPairException extends ModelException {
    private final DataVersionId first;
    private final DataVersionId second;

    public ModelPairException(DataVersionId first, DataVersionId second) {
        this.first = first;
        this.second = second;
    }

    public DataVersionId getFirst() {
        return first;
    }

    public DataVersionId getSecond() {
        return second;
    }
}
