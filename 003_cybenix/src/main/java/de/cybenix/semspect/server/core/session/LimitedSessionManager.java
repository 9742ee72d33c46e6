/*
 * Keeps sessions in a map up to a fixed count, creating them through a SessionFactory and purging
 * timed-out ones only when the limit is hit. Every public operation is synchronized on the
 * manager, so the check, purge and insert steps in openNewSession run as one unit. The purge
 * reenters closeSession under the same lock. refreshSession renews a known id and admits an
 * unknown one as a new session under the same limit.
 */
package de.cybenix.semspect.server.core.session;

import de.cybenix.semspect.server.core.exception.SessionLimitExceededException;
import de.cybenix.semspect.server.core.model.SessionId;
import de.cybenix.semspect.server.core.model.SessionInfo;
import de.cybenix.semspect.server.core.id.UuidIdGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.tinylog.Logger;

public class LimitedSessionManager implements SessionManager {

    /**
     * All sessions.
     */
    private final Map<SessionId, ExpiringSession> sessions = new ConcurrentHashMap<>();

    private final SessionFactory sessionFactory;
    private final int maxSessions;


    LimitedSessionManager(SessionFactory sessionFactory, int maxSessions) {
        this.sessionFactory = sessionFactory;
        this.maxSessions = maxSessions;
    }

    public static LimitedSessionManager create(int maxSessions, int idleTimeoutMinutes, int maxLifetimeMinutes,
                                               int extension) {
        Logger.info("Max number of sessions: {}, session timeout: {}", maxSessions, maxLifetimeMinutes);
        DefaultSessionFactory sessionFactory = new DefaultSessionFactory(new UuidIdGenerator<>("semspect_session_"),
                idleTimeoutMinutes, maxLifetimeMinutes, extension);
        return new LimitedSessionManager(sessionFactory, maxSessions);
    }

    @Override
    public synchronized SessionInfo openSession() {
        return openNewSession(sessionFactory.newSessionId());
    }

    @Override
    public synchronized SessionInfo refreshSession(SessionId sessionId) {
        Logger.debug("Refreshing session.");
        ExpiringSession session = sessions.get(sessionId);
        if (session == null) {
            // An unknown id, including one closed or purged earlier, is registered as a new
            // session with that same id, so it counts against the limit and may throw.
            session = openNewSession(sessionId);
        }
        // Refresh runs for new and existing sessions alike, so the expiry ends up at the lifetime
        // span. A timed-out session that has not been purged yet is renewed here rather than
        // rejected.
        session.refresh();
        return session;
    }

    private ExpiringSession openNewSession(SessionId sessionId) {
        Logger.debug("Opening a new session");
        // Example: with maxSessions 2 and two stored sessions, one of them timed out, the purge
        // drops it and the new session is added. If neither has timed out, the call throws. A
        // maxSessions of 0 rejects every open.
        if (isLimitReached()) {
            Logger.debug("Session limited exceeded. Removing expired sessions.");
            removeExpiredSessions();
            if (isLimitReached()) {
                Logger.debug("Session limit still exceeded. No more sessions left. Throwing exception.");
                throw new SessionLimitExceededException();
            }
        }
        ExpiringSession session = sessionFactory.createSession(sessionId);
        sessions.put(sessionId, session);
        return session;
    }

    @Override
    public synchronized void closeSession(SessionId sessionId) {
        Logger.debug("Closing session with id {}", sessionId);
        sessions.remove(sessionId);
    }

    void removeExpiredSessions() {
        Logger.debug("Removing all expired sessions");
        findExpiredSessions().forEach(this::closeSession);
    }

    List<SessionId> findExpiredSessions() {
        // Ids are gathered into a list first, and the caller then closes them one by one.
        return sessions.values()
                .stream()
                .filter(ExpiringSession::isTimedOut)
                .map(ExpiringSession::getSession)
                .collect(Collectors.toList());
    }

    List<SessionId> getSessionIds() {
        return new ArrayList<>(sessions.keySet());
    }

    private boolean isLimitReached() {
        return sessions.size() >= maxSessions;
    }


}
