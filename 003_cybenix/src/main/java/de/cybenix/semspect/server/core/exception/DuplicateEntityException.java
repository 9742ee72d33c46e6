package de.cybenix.semspect.server.core.exception;

/**
 * An entity is added under an id that another entity holds already.
 */
public class DuplicateEntityException extends RuntimeException {

    private final Object existing;
    private final Object duplicate;

    public DuplicateEntityException(Object existing, Object duplicate) {
        super("Duplicate entity " + duplicate + ", already present: " + existing);
        this.existing = existing;
        this.duplicate = duplicate;
    }

    public Object getExisting() {
        return existing;
    }

    public Object getDuplicate() {
        return duplicate;
    }
}
