/*
 * Out-of-sync exception holding two data version ids for getFirst and getSecond. It passes nothing
 * to its superclass, so it relies on that class's no-argument constructor.
 */
package de.cybenix.semspect.server.core.error;

import de.cybenix.semspect.server.core.model.DataVersionId;

public class NodePairException extends DataOutOfSyncException {

    private final DataVersionId first;
    private final DataVersionId second;

    public NodePairException(DataVersionId first, DataVersionId second) {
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
