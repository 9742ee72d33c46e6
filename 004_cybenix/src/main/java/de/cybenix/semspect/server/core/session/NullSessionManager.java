/*
 * Rejects every session operation by throwing ServerError, so no session is ever opened, refreshed
 * or closed through it; it holds no state, and create returns a new instance on each call.
 */
package de.cybenix.semspect.server.core.session;

import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.model.SessionIdentifier;
import de.cybenix.semspect.server.core.model.SessionSettings;

public class NullSessionManager implements SessionManager {

  public static NullSessionManager create() {
    return new NullSessionManager();
  }

  @Override
  public synchronized SessionSettings openSession() {
    throw new ServerError();
  }

  @Override
  public synchronized SessionSettings refreshSession(SessionIdentifier sessionId) {
    throw new ServerError();
  }

  @Override
  public synchronized void closeSession(SessionIdentifier sessionId) {
    throw new ServerError();
  }

}
