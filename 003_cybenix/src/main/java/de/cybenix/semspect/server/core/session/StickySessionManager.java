/*
 * Allows at most one session, held in a static field shared by every instance in the class loader.
 * The first openSession or refreshSession creates it, and after that only refreshSession with the
 * same id succeeds. closeSession does nothing, so the session is never cleared. Each successful
 * path ends with checkExpiry, which throws once the session's fixed lifetime is over.
 */
package de.cybenix.semspect.server.core.session;

import de.cybenix.semspect.server.core.exception.SessionLifetimeExceededException;
import de.cybenix.semspect.server.core.exception.StickySessionInUseException;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.SessionId;
import de.cybenix.semspect.server.core.model.SessionInfo;
import de.cybenix.semspect.server.core.id.UuidIdGenerator;

import org.tinylog.Logger;

public class StickySessionManager implements SessionManager {

    private static volatile StickySession stickySession;

    StickySessionManager() {
    }

    public static StickySessionManager create() {
        return new StickySessionManager();
    }

    @Override
    public synchronized SessionInfo openSession() {
        if (stickySession != null) {
            throw new StickySessionInUseException();
        }
        Logger.debug("No sticky session yet. Create a new one.");
        createStickySession(ModelFactory.sessionIdOf(new UuidIdGenerator<>("semspect_session_sticky").generate(null).getValue()));
        // The new session is stored before this check, so if its lifetime is already over the call
        // throws, yet the session stays in place and a later openSession fails as in use.
        checkExpiry();
        return stickySession;
    }

    @Override
    public synchronized SessionInfo refreshSession(SessionId sessionId) {
        if (stickySession == null) {
            Logger.debug("No sticky session yet. Create one with given sessionId {}", sessionId);
            // With no session yet, the caller's id is adopted as the sticky session's id.
            createStickySession(sessionId);
            checkExpiry();
            return stickySession;
        }
        if (stickySession.getSession().equals(sessionId)) {
            Logger.debug("supplied session id matches.");
            checkExpiry();
            return stickySession;
        }
        throw new StickySessionInUseException();
    }

    private synchronized void createStickySession(SessionId sessionId) {
        stickySession = StickySession.create(sessionId);
    }

    @Override
    public synchronized void closeSession(SessionId sessionId) {
        Logger.debug("Never close session");
    }

    private void checkExpiry() {
        if (stickySession.isLifetimeExceeded()) {
            throw new SessionLifetimeExceededException();
        }
    }
}
