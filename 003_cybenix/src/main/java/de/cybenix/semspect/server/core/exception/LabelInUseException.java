/*
 * CONFLICT, status 409, for a label that is already taken. The message omits the label, so the
 * clashing SavedExplorationDTO is kept for getExploration.
 */
package de.cybenix.semspect.server.core.exception;

import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;

@SuppressWarnings("unused")
public class LabelInUseException extends ConflictException {
    private final SavedExplorationDTO exploration;

    public LabelInUseException(SavedExplorationDTO exploration) {
        super(ErrorCode.CONFLICT, "Label already in use");
        this.exploration = exploration;
    }

    public SavedExplorationDTO getExploration() {
        return exploration;
    }
}
