package de.cybenix.utils.serialization.exception;

/**
 * A field marked for Base64 encoding lacks a fitting getter or setter.
 */
public class Base64Exception extends RuntimeException {

    public Base64Exception(String message) {
        super(message);
    }
}
