/*
 * Reopens an existing session by its id through the session manager and returns its SessionDTO,
 * after DossierActions has checked that its root is contained.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.SessionDTO;
import de.cybenix.semspect.server.core.model.SessionIdentifier;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.session.SessionManager;

import org.tinylog.Logger;

public class RefreshSessionAction implements SessionQueryAction
{
    private final SessionIdentifier sessionId;
    private final SessionManager sessionService;

    public RefreshSessionAction(SessionIdentifier sessionId, SessionManager sessionService) {
        this.sessionId = sessionId;
        this.sessionService = sessionService;    
    }

    public SessionDTO reopenSession()
    {
        Logger.debug("Refreshing session with id {}", sessionId);
        // The manager opens the session first; the checker's return value, not the raw session, is
        // what gets logged and returned.
        SessionDTO dto = DossierActions.checkRootContained(
            sessionService.openSession(sessionId)
        );
        Logger.debug("Reopened session {}", dto);
        return dto;
    }

    @Override
    public DataTransferObject execute() {
        return reopenSession();
    }
}
