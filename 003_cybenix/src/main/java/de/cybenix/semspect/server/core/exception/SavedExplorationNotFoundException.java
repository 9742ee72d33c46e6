/*
 * A missing saved exploration is reported as RESOURCE_GONE, status 410. The id is formatted into
 * the message, where null prints as null, and kept for getExplorationId.
 */
package de.cybenix.semspect.server.core.exception;

@SuppressWarnings("unused")
public class SavedExplorationNotFoundException extends ResourceGoneException {
    private final String explorationId;

    public SavedExplorationNotFoundException(String explorationId) {
        super(ErrorCode.RESOURCE_GONE, String.format("Saved exploration with id %s not found", explorationId));
        this.explorationId = explorationId;
    }

    public String getExplorationId() {
        return explorationId;
    }
}
