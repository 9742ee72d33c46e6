/*
 * Checked exception. The message form prefixes the text with Resource not found. Resource.
 */
package de.cybenix.semspect.server.core.error;

public class ResourceNotFoundException extends Exception {
	public ResourceNotFoundException(String message) {
		super("Resource not found. Resource "+message);
	}

	public ResourceNotFoundException(Throwable cause) {
		super(cause);
	}
}
