package de.cybenix.utils.common.transform.exception;

/**
 * A field to transform has no fitting setter.
 */
public class MissingSetterException extends RuntimeException {

    public MissingSetterException(String message) {
        super(message);
    }
}
