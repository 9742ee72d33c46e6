/*
 * Supplies new session ids and builds an ExpiringSession for a given id.
 */
package de.cybenix.semspect.server.core.session;

import de.cybenix.semspect.server.core.model.SessionId;

public interface SessionFactory {

    SessionId newSessionId();

    ExpiringSession createSession(SessionId sessionId);

}
