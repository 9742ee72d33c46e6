/*
 * Mutable transfer object holding a session's id, its timeout and its warn-before-timeout value.
 * Setters return the instance for chaining, and equality and hashing use all three fields.
 */
package de.cybenix.semspect.server.core.model;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

import java.util.Objects;

public class SessionDTO implements DataTransferObject {
	private String sessionId;
	/**
	 * Both long fields start at 0 until set, and the class applies no unit or range check to them.
	 */
	private long   sessionTimeout;
	private long   warnBeforeSessionTimeout;


	public String getSessionId() {
		return sessionId;
	}


	public SessionDTO setSessionId( final String sessionId) {
		this.sessionId = sessionId;
		return this;
	}


	public long getSessionTimeout() {
		return sessionTimeout;
	}


	public SessionDTO setSessionTimeout( final long sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
		return this;
	}


	public long getWarnBeforeSessionTimeout() {
		return warnBeforeSessionTimeout;
	}


	public SessionDTO setWarnBeforeSessionTimeout( final long warnBeforeSessionTimeout) {
		this.warnBeforeSessionTimeout = warnBeforeSessionTimeout;
		return this;
	}


	@Override
	public boolean equals( final Object o) {
		if ( this == o) return true;
		if ( o == null || getClass() != o.getClass()) return false;
		final SessionDTO that = (SessionDTO)o;
		// Two DTOs with null session ids are equal when both timeout values match.
		return sessionTimeout == that.sessionTimeout && warnBeforeSessionTimeout == that.warnBeforeSessionTimeout && Objects
				.equals( sessionId, that.sessionId);
	}


	@Override
	public int hashCode() {
		// Hash covers the same three fields as equals, so equal DTOs hash alike.
		return Objects.hash( sessionId, sessionTimeout, warnBeforeSessionTimeout);
	}


	@Override
	public String toString() {
		return "SessionDTO{" + "sessionId='" + sessionId + '\'' + ", sessionTimeout=" + sessionTimeout
		  + ", warnBeforeSessionTimeout=" + warnBeforeSessionTimeout + '}';
	}
}
