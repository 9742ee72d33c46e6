/*
 * Read-only session id with its timeout and warning values.
 */
package de.cybenix.semspect.server.core.model;

public interface SessionSettings {
	SessionIdentity getSessionId();

	long getSessionTimeout();

	long getWarnBeforeSessionTimeout();
}
