/*
 * Formats keyed messages for a locale; bind fixes the locale so callers pass only a key and
 * arguments.
 */
package de.cybenix.semspect.server.core.messages;

import de.cybenix.semspect.server.core.model.Text;

public interface MessageSource {

    String format(String key, Text locale, Object... args);

    default BoundMessages bind(Text locale) {
        return (key, args) -> format(key, locale, args);
    }
}
