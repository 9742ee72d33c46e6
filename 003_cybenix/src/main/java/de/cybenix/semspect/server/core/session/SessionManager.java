package de.cybenix.semspect.server.core.session;

import de.cybenix.semspect.server.core.model.SessionIdentifier;
import de.cybenix.semspect.server.core.model.SessionInfo;
import de.cybenix.semspect.server.core.component.Module;

public interface SessionManager extends Module {

    SessionInfo openSession();

    SessionInfo refreshSession(SessionIdentifier sessionId);

    void closeSession(SessionIdentifier sessionId);
}
