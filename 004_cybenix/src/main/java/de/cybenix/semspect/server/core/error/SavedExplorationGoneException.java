/*
 * Marks a missing saved exploration as RESOURCE_GONE. The id is kept for getId and also put into
 * the formatted message.
 */
package de.cybenix.semspect.server.core.error;

public class SavedExplorationGoneException extends GoneBaseException {

    private final String explorationId;

    public SavedExplorationGoneException(String explorationId) {
        super(ErrorCode.RESOURCE_GONE, String.format("Saved exploration with id %s not found", explorationId));
        this.explorationId = explorationId;
    }

    public String getId(){
        return this.explorationId;
    }
}
