/*
 * Creates identifiers from a caller prefix, a fixed prefix ending in an underscore and the current
 * local time. It recognizes identifiers whose text after the last occurrence of that fixed prefix
 * parses as such a time.
 */
package de.cybenix.semspect.server.core.support.naming;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class TimestampNameScheme implements NameScheme<String> {

    /**
     * Used both to format and to parse, and ScopedNameScheme uses it too, so a change here affects
     * both schemes.
     */
    static final DateTimeFormatter FORMATTER = DateTimeFormatter.ISO_DATE_TIME;

    private final String prefix;

    TimestampNameScheme(String prefix) {
        // The underscore is added here, so of("t") stores "t_".
        this.prefix = prefix + "_";
    }

    public static TimestampNameScheme of(String prefix) {
        return new TimestampNameScheme(prefix);
    }

    @Override
    public Identifier create(String prefix) {
        // The parameter shadows the field. The caller's text comes first, then the stored prefix,
        // then the timestamp.
        return ModelFactory.identifierOf(prefix + this.prefix + LocalDateTime.now().format(FORMATTER));
    }

    @Override
    public boolean matches(Identifier modified) {
        String name = modified.asString();
        int index = name.lastIndexOf(prefix);
        if (index < 0)
            return false;

        String rest = name.substring(index + prefix.length());
        try {
            LocalDateTime.parse(rest, FORMATTER);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
