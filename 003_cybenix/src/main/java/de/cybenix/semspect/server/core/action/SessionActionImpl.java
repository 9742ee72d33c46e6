/*
 * Opens a session through the SessionManager and converts it with DossierActions.toSessionDTO,
 * logging before and after. Every perform call opens another session.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.SessionDTO;
import de.cybenix.semspect.server.core.session.SessionManager;

import org.tinylog.Logger;

/**
 * Instance description of action which opens a new dossier session
 */
public class SessionActionImpl implements SessionAction {

    /**
     * The only collaborator; the action keeps no session of its own between calls.
     */
    private final SessionManager sessionStore;

    public SessionActionImpl(final SessionManager sessionStore) {
        this.sessionStore = sessionStore;
    }

    public SessionDTO buildSessionDTO() {
        Logger.debug("Opening new session.");
        final SessionDTO session = DossierActions.toSessionDTO(sessionStore.openSession());
        Logger.debug("Opened new session {}", session);
        return session;
    }

    @Override
    public SessionDTO perform() {
        return buildSessionDTO();
    }
}
