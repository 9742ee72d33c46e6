/*
 * Message lookup with the locale already fixed, as produced by MessageSource.bind.
 */
package de.cybenix.semspect.server.core.messages;

public interface BoundMessages {
    String getMessage(String key, Object... args);
}
