package de.cybenix.semspect.server.core.model;

/**
 * Interface representing information of a {@link SessionId}.
 */
public interface SessionInfo
{
    public SessionIdentifier getSession();

    public long getCreatedAt();

    public long getLastAccessedAt();

    public boolean isExpired();

    /**
     * @return the timeout of the session
     */
    public long getTimeout();
}
