/*
 * A session manager for when sessions are turned off: each of its three operations throws
 * UnsupportedSessionOperationException, and it keeps no state.
 */
package de.cybenix.semspect.server.core.session;

import de.cybenix.semspect.server.core.exception.UnsupportedSessionOperationException;
import de.cybenix.semspect.server.core.model.SessionId;
import de.cybenix.semspect.server.core.model.SessionInfo;

public class DisabledSessionManager implements SessionManager {

    /**
     * Returns a new instance on each call; instances have no fields, so any of them behaves the
     * same.
     */
    public static DisabledSessionManager create() {
        return new DisabledSessionManager();
    }

    @Override
    public synchronized SessionInfo openSession() {
        throw new UnsupportedSessionOperationException();
    }

    @Override
    public synchronized SessionInfo refreshSession(SessionId sessionId) {
        throw new UnsupportedSessionOperationException();
    }

    @Override
    public synchronized void closeSession(SessionId sessionId) {
        throw new UnsupportedSessionOperationException();
    }
}
