/*
 * Checked exception for a token scope that License.parse rejects with a license or key error.
 */
package de.cybenix.semspect.server.licensing.error;

public class InvalidScopeException extends Exception {
    public InvalidScopeException(String message) {
        super(message);
    }

    public InvalidScopeException(Throwable cause) {
        super(cause);
    }
}
