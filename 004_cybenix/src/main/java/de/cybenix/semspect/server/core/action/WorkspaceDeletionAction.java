package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.session.SessionManager;
import de.cybenix.semspect.server.core.model.SessionIdentifier;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject$Empty;

/**
 * Deletes a workspace by closing its session through the session manager. It always returns the
 * empty transfer object, never a payload.
 */
public class WorkspaceDeletionAction implements VoidAction {
    private final SessionIdentifier workspace;
    private final SessionManager userDataDeleter;

    public WorkspaceDeletionAction(SessionIdentifier workspace, SessionManager userDataDeleter) {
        this.workspace = workspace;
        this.userDataDeleter = userDataDeleter;
    }

    public DataTransferObject$Empty deleteWorkspace() {
        userDataDeleter.closeSession(this.workspace);
        return DataTransferObject.EMPTY;
    }

    @Override
    public DataTransferObject$Empty execute() {
        return deleteWorkspace();
    }
}
