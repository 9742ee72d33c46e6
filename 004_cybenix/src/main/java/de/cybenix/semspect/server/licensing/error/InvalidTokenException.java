/*
 * Checked exception for a token that fails verification or fails with another checked, non-I/O
 * error.
 */
package de.cybenix.semspect.server.licensing.error;

public class InvalidTokenException extends Exception {
    public InvalidTokenException(String message) {
        super(message);
    }

    public InvalidTokenException(Throwable cause) {
        super(cause);
    }
}
