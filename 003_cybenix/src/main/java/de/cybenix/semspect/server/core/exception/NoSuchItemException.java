package de.cybenix.semspect.server.core.exception;

/**
 * Subtype of NoSuchElementRuntimeException that adds nothing to the inherited message.
 */
@SuppressWarnings("unused")
public class NoSuchItemException extends NoSuchElementRuntimeException {
    public NoSuchItemException(Object element) {
        super(element);
    }
}
