package de.cybenix.semspect.server.core.session;

import de.cybenix.semspect.server.core.model.SessionIdentifier;

public interface SessionFactory {

    SessionIdentifier newSessionId();

    ExpiringSession createSession(SessionIdentifier sessionId);

}
