/*
 * Produces session ids from its IdGenerator and creates ExpiringSession objects with the timeouts
 * given at construction.
 */
package de.cybenix.semspect.server.core.session;

import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.SessionId;
import de.cybenix.semspect.server.core.id.IdGenerator;

class DefaultSessionFactory implements SessionFactory {

    private final IdGenerator<Void> idGenerator;

    /**
     * Idle timeout in minutes
     */
    private final int idleTimeoutMinutes;

    /**
     * Timeout in minutes set on each refresh
     */
    private final int maxLifetimeMinutes;

    private final int extension;

    DefaultSessionFactory(IdGenerator<Void> idGenerator, int idleTimeoutMinutes, int maxLifetimeMinutes, int extension) {
        this.idGenerator = idGenerator;
        this.idleTimeoutMinutes = idleTimeoutMinutes;
        this.maxLifetimeMinutes = maxLifetimeMinutes;
        this.extension = extension;
    }

    @Override
    public SessionId newSessionId() {
        return ModelFactory.sessionIdOf(idGenerator.generate(null).getValue());
    }

    @Override
    public ExpiringSession createSession(SessionId sessionId) {
        // The idle timeout sets the first expiry, while maxLifetimeMinutes becomes the span
        // applied on each refresh. With 30 and 480, a new session expires in 30 minutes, and a
        // refreshed one expires 480 minutes after the refresh.
        return ExpiringSession.create(sessionId, idleTimeoutMinutes, maxLifetimeMinutes, extension);
    }
}
