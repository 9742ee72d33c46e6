/*
 * Opens, refreshes and closes sessions by id; the implementations here range from throwing on
 * every call to holding one shared sticky session.
 */
package de.cybenix.semspect.server.core.session;

import de.cybenix.semspect.server.core.model.SessionId;
import de.cybenix.semspect.server.core.model.SessionInfo;
import de.cybenix.semspect.server.core.service.Resource;

public interface SessionManager extends Resource {

    SessionInfo openSession();

    SessionInfo refreshSession(SessionId sessionId);

    void closeSession(SessionId sessionId);
}
