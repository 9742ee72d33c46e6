/*
 * Signals an uninitialized backend and always carries BACKEND_NOT_INITIALIZED. The no-argument
 * form supplies a default message.
 */
package de.cybenix.semspect.server.core.error;

public class BackendNotInitializedException extends SemspectException {

	public BackendNotInitializedException() {
		super(ErrorCode.BACKEND_NOT_INITIALIZED,"backend not initialized");
	}

	public BackendNotInitializedException(String msg) {
		super(ErrorCode.BACKEND_NOT_INITIALIZED,msg);
	}
}
