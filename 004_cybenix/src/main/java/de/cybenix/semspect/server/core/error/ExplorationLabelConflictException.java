/*
 * Reports CONFLICT for an exploration label already in use. The saved exploration is kept, so
 * callers can read it back through getExploration.
 */
package de.cybenix.semspect.server.core.error;

import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;

public class ExplorationLabelConflictException extends GenericCodedException {
    private final SavedExplorationDTO exploration;

    public ExplorationLabelConflictException(SavedExplorationDTO exploration) {
        super(ErrorCode.CONFLICT, "Label already in use");
        this.exploration = exploration;
    }

    public SavedExplorationDTO getExploration() {
        return exploration;
    }
}
