/*
 * Returns the message for a key, filled in with the given arguments.
 */
package de.cybenix.semspect.server.core.messages;

public interface MessageLookup
{
    String getMessage(String key, Object... args);
}
