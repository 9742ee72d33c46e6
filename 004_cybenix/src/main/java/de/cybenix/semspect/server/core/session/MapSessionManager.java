/*
 * Keeps every open session in a concurrent map keyed by its identifier and caps their number at
 * maxSessions. Expired sessions are not swept on a schedule; they are removed only when a new
 * session would reach the cap. The public methods are synchronized, and the private startSession
 * relies on being called from them, so the capacity check and the insert run under one lock.
 */
package de.cybenix.semspect.server.core.session;

import de.cybenix.semspect.server.core.error.SessionLimitException;
import de.cybenix.semspect.server.core.model.SessionIdentifier;
import de.cybenix.semspect.server.core.model.SessionSettings;
import de.cybenix.semspect.server.core.support.naming.UuidNameScheme;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.tinylog.Logger;

public class MapSessionManager implements SessionManager {

  private final Map<SessionIdentifier, ExpiringSession> sessions = new ConcurrentHashMap<>();

  private final SessionFactory sessionFactory;

  private final int maxSessions;

  MapSessionManager(SessionFactory sessionFactory, int maxSessions) {
    this.sessionFactory = sessionFactory;
    this.maxSessions = maxSessions;
  }

  public static MapSessionManager create(int maxSessions, int initialTimeout, int timeout, int warnBeforeTimeout) {
    Logger.info("Max number of sessions: {}, session timeout: {}", maxSessions, timeout);
    DefaultSessionFactory sessionFactory = new DefaultSessionFactory(new UuidNameScheme<>("semspect_session_"),
                                                                     initialTimeout,
                                                                     timeout,
                                                                     warnBeforeTimeout);
    return new MapSessionManager(sessionFactory, maxSessions);
  }

  @Override
  public synchronized SessionSettings openSession() {
    return startSession(sessionFactory.newSessionId());
  }

  @Override
  public synchronized SessionSettings refreshSession(SessionIdentifier sessionId) {
    Logger.debug("Refreshing session.");
    ExpiringSession session = sessions.get(sessionId);
    // An unknown id, including one closed or evicted earlier, gets a new session under that same
    // id instead of an error, subject to the same capacity limit.
    if (session == null) {
      session = startSession(sessionId);
    }
    // Also runs on a just-created session, so its expiry moves from initialTimeout to timeout;
    // with 5 and 30, it expires in 30 minutes.
    session.refresh();
    return session;
  }

  private ExpiringSession startSession(SessionIdentifier sessionId) {
    Logger.debug("Opening a new session");
    // With maxSessions 10 and ten stored sessions of which three are expired, eviction leaves
    // seven and the new session is accepted; with none expired, SessionLimitException is thrown.
    if (isAtCapacity()) {
      Logger.debug("Session limited exceeded. Removing expired sessions.");
      removeExpiredSessions();
      if (isAtCapacity()) {
        Logger.debug("Session limit still exceeded. No more sessions left. Throwing exception.");
        throw new SessionLimitException();
      }
    }
    ExpiringSession session = sessionFactory.createSession(sessionId);
    sessions.put(sessionId, session);
    return session;
  }

  @Override
  public synchronized void closeSession(SessionIdentifier sessionId) {
    Logger.debug("Closing session with id {}", sessionId);
    sessions.remove(sessionId);
  }

  void removeExpiredSessions() {
    Logger.debug("Removing all expired sessions");
    // Ids are collected into a list first; closeSession takes the same monitor again, which Java
    // allows because the lock is reentrant.
    getExpiredSessionIds().forEach(this::closeSession);
  }

  List<SessionIdentifier> getExpiredSessionIds() {
    return sessions.values().stream()
        .filter(ExpiringSession::isExpired)
        .map(ExpiringSession::getSessionId)
        .collect(Collectors.toList());
  }

  List<SessionIdentifier> getSessionIds() {
    return new ArrayList<>(sessions.keySet());
  }

  private boolean isAtCapacity() {
    return sessions.size() >= maxSessions;
  }

}
