/*
 * A single long-lived session whose expiry is fixed when it is built and never moves. There is no
 * refresh, and isLifetimeExceeded and getTimeout compare that fixed time with the clock.
 */
package de.cybenix.semspect.server.core.session;

import de.cybenix.semspect.server.core.Constants;
import de.cybenix.semspect.server.core.model.SessionId;
import de.cybenix.semspect.server.core.model.SessionInfo;

import java.util.function.Supplier;

class StickySession implements SessionInfo {

    private final SessionId id;

    /**
     * Clock for accessing current time.
     */
    private final Supplier<Long> clock;

    private final long timeoutMinutes;

    /**
     * The time in millis when this session object is considered expired.
     */
    private final long expiresAt;

    StickySession(SessionId id, long timeoutMinutes, Supplier<Long> clock, long expiresAt) {
        this.id = id;
        this.clock = clock;
        this.timeoutMinutes = timeoutMinutes;
        this.expiresAt = expiresAt;
    }

    static StickySession create(SessionId id) {
        // The timeout is 8 * 60 = 480 minutes. The expiry is Constants.EXPIRY_OFFSET plus
        // 28,800,000 ms (eight hours), used as an absolute time and not added to the current
        // clock.
        return new StickySession(id, 8 * 60, System::currentTimeMillis,
                Constants.EXPIRY_OFFSET + 8 * 60 * 60 * 1_000L);
    }

    @Override
    public SessionId getSession() {
        return id;
    }

    @Override
    public long getCreatedAt() {
        return timeoutMinutes;
    }

    @Override
    public long getLastAccessedAt() {
        return -1;
    }

    boolean isLifetimeExceeded() {
        return expiresAt < clock.get();
    }

    @Override
    public boolean isExpired() {
        return true;
    }

    @Override
    public long getTimeout() {
        // Remaining seconds until the fixed expiry, negative once it has passed.
        return (expiresAt - clock.get()) / 1000;
    }
}
