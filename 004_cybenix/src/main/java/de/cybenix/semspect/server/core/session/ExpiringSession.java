package de.cybenix.semspect.server.core.session;

import de.cybenix.semspect.server.core.model.SessionIdentifier;
import de.cybenix.semspect.server.core.model.SessionSettings;

import java.util.function.Supplier;

/**
 * {@link ExpiringSession}s are stored inside of a {@link MapSessionManager}. A session's
 * expiration time is refreshed on each usage. If it could not find valid session supplied by a
 * client it may choose to create a new one and store it.
 *
 * @see MapSessionManager
 */
class ExpiringSession implements SessionSettings {

  private final SessionIdentifier sessionId;
  private final Supplier<Long> clock;
  private final long timeout;
  private final long warnBeforeTimeout;
  private long expiresAt;

  /**
   * The first expiry uses initialTimeout, and every later refresh uses timeout. The clock is
   * injectable, so expiry can be driven without real time.
   */
  ExpiringSession(SessionIdentifier sessionId, long initialTimeout, long timeout, Supplier<Long> clock, long warnBeforeTimeout) {
    this.sessionId = sessionId;
    this.clock = clock;
    this.timeout = timeout;
    this.warnBeforeTimeout = warnBeforeTimeout;
    resetExpiry(initialTimeout);
  }

  static ExpiringSession create(SessionIdentifier sessionId, long initialTimeout, long timeout, long warnBeforeTimeout) {
    return new ExpiringSession(sessionId, initialTimeout, timeout, System::currentTimeMillis, warnBeforeTimeout);
  }

  @Override
  public SessionIdentifier getSessionId() {
    return sessionId;
  }

  @Override
  public long getSessionTimeout() {
    return timeout;
  }

  @Override
  public long getWarnBeforeSessionTimeout() {
    return warnBeforeTimeout;
  }

  /**
   * Refreshes this session. Resets its expiration time to a more distant point in time.
   */
  void refresh() {
    resetExpiry(timeout);
  }

  private void resetExpiry(long minutes) {
    // Minutes are converted to milliseconds in long arithmetic. For example, 30 minutes gives
    // clock + 1,800,000.
    expiresAt = clock.get() + minutes * 60 * 1000;
  }

  /**
   * Checks whether this session is expired. Expired sessions are eliminated by the {@link
   * MapSessionManager}.
   */
  boolean isExpired() {
    // The comparison is strict, so at exactly expiresAt the session still counts as live.
    return expiresAt < clock.get();
  }

  @Override
  public boolean isSessionSticky() {
    return false;
  }

  @Override
  public long getSessionExpiresInSeconds() {
    // This goes negative once the session has expired. Integer division truncates toward zero, so
    // 1,999 ms left reports 1.
    return (expiresAt - clock.get()) / 1000;
  }
}
