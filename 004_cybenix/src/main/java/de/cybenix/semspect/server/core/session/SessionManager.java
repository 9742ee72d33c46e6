package de.cybenix.semspect.server.core.session;

import de.cybenix.semspect.server.core.model.SessionIdentifier;
import de.cybenix.semspect.server.core.model.SessionSettings;
import de.cybenix.semspect.server.core.component.Module;

/**
 * The {@link SessionManager} manages client sessions. Clients can create and
 * delete sessions. The manager hands out new session identifiers to the clients.
 */
public interface SessionManager extends Module {

  /**
   * Creates a new session.
   */
  SessionSettings openSession();

  /**
   * Refreshes a session. Either refreshes an existing session for the supplied session ID or
   * creates a new session for the supplied ID. Returns the session for the supplied ID or a new one.
   */
  SessionSettings refreshSession(SessionIdentifier sessionId);

  /**
   * Removes a session attached to this identifier if it exists.
   */
  void closeSession(SessionIdentifier sessionId);

}
