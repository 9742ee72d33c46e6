/*
 * Checked exception for a four-part token scope whose first part is not License.SUPPORTED_VERSION.
 */
package de.cybenix.semspect.server.licensing.error;

public class UnsupportedTokenVersionException extends Exception {
    public UnsupportedTokenVersionException(String message) {
        super(message);
    }

    public UnsupportedTokenVersionException(Throwable cause) {
        super(cause);
    }
}
