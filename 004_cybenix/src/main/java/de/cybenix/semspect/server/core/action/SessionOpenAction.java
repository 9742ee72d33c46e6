/*
 * Opens a new session through the session manager, converts it with the shared helper into a
 * session DTO, logs it and returns it. execute delegates to openSession, so both paths yield the
 * same DTO.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.SessionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.session.SessionManager;

import org.tinylog.Logger;

public class SessionOpenAction implements SessionAction
{
    private final SessionManager sessionService;


    public SessionOpenAction(
            SessionManager sessionManager
    )
    {
        this.sessionService = sessionManager;
    }

    public SessionDTO openSession()
    {
        Logger.debug("Opening new session.");
        var session = sessionService.openSession();
        SessionDTO dto = ActionUtils.toSessionDTO(session);
        Logger.debug("Opened new session {}", dto);
        return dto;
    }

    @Override
    public DataTransferObject execute()
    {
        return openSession();
    }
}
