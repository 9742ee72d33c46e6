/*
 * Formats keyed messages for a locale; messagesFor binds one locale into a MessageLookup.
 */
package de.cybenix.semspect.server.core.messages;

import de.cybenix.semspect.server.core.model.Keyword;

public interface LocalizedMessages
{
    String format(String key, Keyword locale, Object... args);

    default MessageLookup messagesFor(Keyword locale)
    {
        return (key, args) -> format(key, locale, args);
    }
}
