package de.cybenix.semspect.server.core.session;

import de.cybenix.semspect.server.core.error.FreeVersionExpiredException;
import de.cybenix.semspect.server.core.error.SessionInUseException;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.SessionIdentifier;
import de.cybenix.semspect.server.core.model.SessionSettings;
import de.cybenix.semspect.server.core.support.naming.UuidNameScheme;

import org.tinylog.Logger;

public class StickySessionManager implements SessionManager {

  /**
   * The field is static, so every instance shares one sticky session. Nothing in this class ever
   * clears it.
   */
  private static volatile StickySession stickySession;

  StickySessionManager() {
  }

  public static StickySessionManager create() {
    return new StickySessionManager();
  }


  /**
   * Creates a new sticky session, or raises an exception if one already exists or the
   * sticky session is expired.
   */
  @Override
  public synchronized SessionSettings openSession() {
    // Because closeSession never resets the field, only the first open succeeds.
    if (stickySession != null) {
      throw new SessionInUseException();
    }
    Logger.debug("No sticky session yet. Create a new one.");
    setStickySession(ModelFactory.sessionIdentifierOf(new UuidNameScheme<Void>("semspect_session_sticky").create(null)
                                                .asString()));
    // The check runs after storing. If the session has already expired, it stays set and every
    // later call fails too.
    checkNotExpired();
    return stickySession;
  }

  /**
   * Returns the sticky session for the supplied session id, creating it if none exists yet,
   * or raises an exception if another session is in use.
   */
  @Override
  public synchronized SessionSettings refreshSession(SessionIdentifier sessionId) {
    if (stickySession == null) {
      Logger.debug("No sticky session yet. Create one with given sessionId {}", sessionId);
      setStickySession(sessionId);
      checkNotExpired();
      return stickySession;
    } else {
      // The first ID seen claims the session. Any other ID is rejected while it exists.
      if (stickySession.getSessionId().equals(sessionId)) {
        Logger.debug("supplied session id matches.");
        checkNotExpired();
        return stickySession;
      } else {
        throw new SessionInUseException();
      }
    }
  }

  private synchronized void setStickySession(SessionIdentifier sessionId) {
    stickySession = StickySession.create(sessionId);
  }

  @Override
  public synchronized void closeSession(SessionIdentifier sessionId) {
    Logger.debug("Never close session");
  }

  /**
   * Expiry is fixed from server start, not from session creation, so a refresh never extends it.
   */
  private void checkNotExpired() {
    if (stickySession.isExpired()) {
      throw new FreeVersionExpiredException();
    }
  }
}
