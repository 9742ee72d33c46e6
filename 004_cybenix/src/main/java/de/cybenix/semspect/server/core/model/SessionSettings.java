/*
 * Read-only session configuration: identifier, timeouts, warning lead time, stickiness and
 * remaining lifetime.
 */
package de.cybenix.semspect.server.core.model;

public interface SessionSettings {

   SessionIdentifier getSessionId();

   long getSessionTimeout();

   long getWarnBeforeSessionTimeout();

   boolean isSessionSticky();

   long getSessionExpiresInSeconds();
}
