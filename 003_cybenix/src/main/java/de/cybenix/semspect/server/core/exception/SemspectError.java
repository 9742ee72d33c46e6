/*
 * Unchecked Error base with no ErrorCode, offering the standard message and cause constructors.
 */
package de.cybenix.semspect.server.core.exception;

@SuppressWarnings("WeakerAccess")
public class SemspectError extends Error {
    public SemspectError() {
        super();
    }

    public SemspectError(Throwable cause) {
        super(cause);
    }

    public SemspectError(String message) {
        super(message);
    }

    public SemspectError(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Names the constant through toString, so a constant FOO gives "Unknown enum constant FOO ."
     * with a space before the period.
     */
    public SemspectError(Enum<?> unknownConstant) {
        super("Unknown enum constant " + unknownConstant + " .");
    }
}
