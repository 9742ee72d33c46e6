/*
 * Creates sessions without storing or counting them: openSession returns a fresh session,
 * refreshSession builds a new session for whatever id it is given, and closeSession does nothing.
 */
package de.cybenix.semspect.server.core.session;

import de.cybenix.semspect.server.core.model.SessionId;
import de.cybenix.semspect.server.core.model.SessionInfo;
import de.cybenix.semspect.server.core.id.UuidIdGenerator;

import org.tinylog.Logger;

public class UnlimitedSessionManager implements SessionManager {

    private final SessionFactory factory;

    UnlimitedSessionManager(SessionFactory factory) {
        this.factory = factory;
    }

    public static UnlimitedSessionManager create() {
        int limit = 89280;
        Logger.info("Unlimited number of sessions.");
        DefaultSessionFactory sessionFactory = new DefaultSessionFactory(new UuidIdGenerator<>("semspect_session_"),
                limit, limit, -1);
        return new UnlimitedSessionManager(sessionFactory);
    }

    @Override
    public synchronized SessionInfo openSession() {
        return factory.createSession(factory.newSessionId());
    }

    @Override
    public synchronized SessionInfo refreshSession(SessionId sessionId) {
        // No lookup happens, so any id is accepted and each call returns a new object.
        ExpiringSession session = factory.createSession(sessionId);
        session.refresh();
        return session;
    }

    @Override
    public synchronized void closeSession(SessionId sessionId) {
    }
}
