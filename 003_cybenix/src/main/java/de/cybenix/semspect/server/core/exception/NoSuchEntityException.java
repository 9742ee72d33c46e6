package de.cybenix.semspect.server.core.exception;

/**
 * Subtype of NoSuchElementRuntimeException with the same "No such element" message and nothing
 * added.
 */
@SuppressWarnings("unused")
public class NoSuchEntityException extends NoSuchElementRuntimeException {
    public NoSuchEntityException(Object element) {
        super(element);
    }
}
