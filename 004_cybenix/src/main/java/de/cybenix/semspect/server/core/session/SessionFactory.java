package de.cybenix.semspect.server.core.session;

import de.cybenix.semspect.server.core.model.SessionIdentifier;

/**
 * Keeps ID generation apart from session creation, so a session can also be created for an ID that
 * a client supplied.
 */
public interface SessionFactory {

  /**
   * Generates a new session identifier.
   */
  public SessionIdentifier newSessionId();

  /**
   * Creates a new session for the supplied identifier with settings.
   */
  public ExpiringSession createSession(SessionIdentifier sessionId);

}
