package de.cybenix.utils.common.transform.exception;

/**
 * A field to transform has no fitting getter.
 */
public class MissingGetterException extends RuntimeException {

    public MissingGetterException(String message) {
        super(message);
    }
}
