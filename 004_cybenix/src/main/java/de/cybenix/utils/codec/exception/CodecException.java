/*
 * Unchecked exception for codec failures. Each constructor passes its arguments unchanged to
 * RuntimeException, so the message, cause, suppression and stack-trace settings behave as they do
 * there.
 */
package de.cybenix.utils.codec.exception;

public class CodecException extends RuntimeException {
	public CodecException() {
	}

	public CodecException(String message) {
		super(message);
	}

	public CodecException(String message, Throwable cause) {
		super(message, cause);
	}

	public CodecException(Throwable cause) {
		super(cause);
	}

	public CodecException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}
}
