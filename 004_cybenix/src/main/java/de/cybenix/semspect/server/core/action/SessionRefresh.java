/*
 * Refreshes the session with the stored id through the session manager, then returns it converted
 * to a session DTO, logging before and after; execute delegates to refreshSession.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.SessionDTO;
import de.cybenix.semspect.server.core.model.SessionIdentifier;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.session.SessionManager;

import org.tinylog.Logger;

public class SessionRefresh implements SessionRefreshAction
{
    /**
     * Fixed at construction, so one instance always refreshes the same session.
     */
    private final SessionIdentifier sessionId;
    private final SessionManager sessionService;


    public SessionRefresh(
            SessionIdentifier sessionId,
            SessionManager sessionManager
    )
    {
        this.sessionId = sessionId;
        this.sessionService = sessionManager;
    }

    public SessionDTO refreshSession()
    {
        Logger.debug("Refreshing session with id {}", sessionId);
        var session = sessionService.refreshSession(sessionId);
        SessionDTO dto = ActionUtils.toSessionDTO(session);
        Logger.debug("Reopened session {}", dto);
        return dto;
    }

    @Override
    public DataTransferObject execute()
    {
        return refreshSession();
    }
}
