/*
 * Deletes a workspace by closing the session with its identifier through the SessionManager, then
 * returns the shared empty DTO. execute delegates to deleteWorkspace.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.session.SessionManager;
import de.cybenix.semspect.server.core.model.SessionIdentifier;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject$Empty;

public class WorkspaceDeletionAction implements VoidAction {
    /**
     * Identifier of the session closed by deleteWorkspace; the same one is used on every call.
     */
    private final SessionIdentifier workspace;
    private final SessionManager sessionManager;

    public WorkspaceDeletionAction(SessionIdentifier workspace, SessionManager sessionManager) {
        this.workspace = workspace;
        this.sessionManager = sessionManager;
    }

    public DataTransferObject$Empty deleteWorkspace() {
        sessionManager.closeSession(this.workspace);
        return DataTransferObject.EMPTY;
    }

    @Override
    public DataTransferObject$Empty execute() {
        return deleteWorkspace();
    }
}
