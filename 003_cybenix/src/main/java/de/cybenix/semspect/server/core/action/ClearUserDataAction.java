/*
 * Clears the stored data of one session through the session manager and answers with the shared
 * empty transfer object.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.SessionIdentifier;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.session.SessionManager;

public class ClearUserDataAction implements ConnectionStatusAction {
    private final SessionIdentifier sessionId;

    private final SessionManager userDataStore;

    public ClearUserDataAction(SessionIdentifier sessionId, SessionManager userDataStore) {
        this.sessionId = sessionId;
        this.userDataStore = userDataStore;
    }

    /**
     * The session id is fixed at construction, so only that one session is cleared.
     */
    public DataTransferObject.Empty clearModel(){
        userDataStore.clearSession(sessionId);

        return DataTransferObject.EMPTY;
    }

    @Override
    public DataTransferObject perform() {
        return clearModel();
    }
}
