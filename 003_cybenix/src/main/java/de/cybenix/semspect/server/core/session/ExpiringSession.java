/*
 * A session whose expiry is an absolute millisecond time read from an injected clock. The
 * constructor sets it from the initial timeout, and each refresh resets it to the lifetime span
 * from the current time. isTimedOut and getTimeout read the same clock.
 */
package de.cybenix.semspect.server.core.session;

import de.cybenix.semspect.server.core.model.SessionId;
import de.cybenix.semspect.server.core.model.SessionInfo;

import java.util.function.Supplier;

class ExpiringSession implements SessionInfo {

    private final SessionId id;

    /**
     * Clock for accessing current time.
     */
    private final Supplier<Long> clock;

    /**
     * Timeout in minutes set on each refresh
     */
    private final long lifetime;

    private final long extension;

    /**
     * The time in millis when this session object is considered expired.
     */
    private long expiresAt;

    ExpiringSession(SessionId id, long timeoutMinutes, long lifetime, Supplier<Long> clock,
                    long extension) {
        this.id = id;
        this.clock = clock;
        this.lifetime = lifetime;
        this.extension = extension;
        setExpiry(timeoutMinutes);
    }

    static ExpiringSession create(SessionId id, long timeoutMinutes, long lifetime,
                                  long extension) {
        return new ExpiringSession(id, timeoutMinutes, lifetime, System::currentTimeMillis,
                extension);
    }

    @Override
    public SessionId getSession() {
        return id;
    }

    @Override
    public long getCreatedAt() {
        return lifetime;
    }

    @Override
    public long getLastAccessedAt() {
        return extension;
    }

    void refresh() {
        setExpiry(lifetime);
    }
    
    private void setExpiry(long timeoutMinutes) {
        // Minutes become milliseconds: at clock 1,000,000 with 30 minutes, this gives 1,000,000 +
        // 1,800,000 = 2,800,000.
        expiresAt = clock.get() + timeoutMinutes * 60_000;
    }

    boolean isTimedOut() {
        // The comparison is strictly less-than, so a session is still live at exactly its expiry
        // millisecond.
        return expiresAt < clock.get();
    }

    @Override
    public boolean isExpired() {
        return false;
    }

    @Override
    public long getTimeout() {
        // Remaining seconds, truncated by integer division and negative once the expiry has
        // passed; 90,500 ms left gives 90.
        return (expiresAt - clock.get()) / 1_000;
    }
}
