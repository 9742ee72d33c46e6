/*
 * Hands out sessions without storing them: each open or refresh builds a fresh ExpiringSession
 * from the factory, nothing limits their number, and closing does nothing.
 */
package de.cybenix.semspect.server.core.session;

import de.cybenix.semspect.server.core.model.SessionIdentifier;
import de.cybenix.semspect.server.core.model.SessionSettings;
import de.cybenix.semspect.server.core.support.naming.UuidNameScheme;

import org.tinylog.Logger;

public class UnlimitedSessionManager implements SessionManager {

  private final SessionFactory sessionFactory;

  UnlimitedSessionManager(SessionFactory sessionFactory) {
    this.sessionFactory = sessionFactory;
  }

  public static UnlimitedSessionManager create() {
    // Used as both initial and refresh timeout in minutes, so each session expires 89280 × 60,000
    // ms after creation; -1 is passed as the warning value.
    int sessionTimeout = 89280;
    Logger.info("Unlimited number of sessions.");
    DefaultSessionFactory sessionFactory = new DefaultSessionFactory(new UuidNameScheme<>("semspect_session_"),
                                                                     sessionTimeout,
                                                                     sessionTimeout,
                                                                     -1);
    return new UnlimitedSessionManager(sessionFactory);
  }

  @Override
  public synchronized SessionSettings openSession() {
    return sessionFactory.createSession(sessionFactory.newSessionId());
  }

  @Override
  public synchronized SessionSettings refreshSession(SessionIdentifier sessionId) {
    // The supplied id is never looked up, so the returned session is always new; refresh only
    // restarts the clock with the same timeout.
    ExpiringSession session = sessionFactory.createSession(sessionId);
    session.refresh();
    return session;
  }

  @Override
  public synchronized void closeSession(SessionIdentifier sessionId) {
    // No need to do anything on close session!
  }

}
