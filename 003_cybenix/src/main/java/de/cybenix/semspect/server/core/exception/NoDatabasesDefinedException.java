package de.cybenix.semspect.server.core.exception;

/**
 * Signals that this server instance has no databases defined.
 */
public class NoDatabasesDefinedException extends SemspectException {
    /**
     * The only type here using NOT_FOUND: status 404, key not_found.
     */
    public NoDatabasesDefinedException() {
        super(ErrorCode.NOT_FOUND, "No databases defined in this server instance.");
    }
}
