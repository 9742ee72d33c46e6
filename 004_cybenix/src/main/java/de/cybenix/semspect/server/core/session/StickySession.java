/*
 * Describes one session whose expiry is an absolute time fixed at construction and never
 * refreshed, and which reports itself as sticky, unlike ExpiringSession.
 */
package de.cybenix.semspect.server.core.session;

import de.cybenix.semspect.server.core.CoreSettings;
import de.cybenix.semspect.server.core.model.SessionIdentifier;
import de.cybenix.semspect.server.core.model.SessionSettings;

import java.util.function.Supplier;

class StickySession implements SessionSettings {

  private final SessionIdentifier sessionId;
  private final Supplier<Long> clock;
  private final long timeout;
  private final long expiresAt;

  StickySession(SessionIdentifier sessionId, long timeout, Supplier<Long> clock, long expiresAt) {
    this.sessionId = sessionId;
    this.clock = clock;
    this.timeout = timeout;
    this.expiresAt = expiresAt;
  }

  // Timeout of eight hours; the session expires eight hours after the start time in CoreSettings.
  static StickySession create(SessionIdentifier sessionId) {
    // The timeout 480 uses the same minute unit as ExpiringSession, while the expiry is
    // CoreSettings.startTimeMillis plus 28,800,000 ms, so it does not depend on when the session
    // is created.
    return new StickySession(sessionId, 60 * 8, System::currentTimeMillis, CoreSettings.startTimeMillis + 60 * 60 * 8 * 1000);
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
    return -1;
  }

  /**
   * Checks whether this session is expired.
   */
  boolean isExpired() {
    return expiresAt < clock.get();
  }

  @Override
  public boolean isSessionSticky() {
    return true;
  }

  @Override
  public long getSessionExpiresInSeconds() {
    // Goes negative once expired; integer division truncates, so 1,999 ms left reports 1.
    return (expiresAt - clock.get()) / 1000;
  }

}
