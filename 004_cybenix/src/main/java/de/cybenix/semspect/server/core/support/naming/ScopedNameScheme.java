/*
 * Creates identifiers from a caller prefix, a scope token and the current local time in ISO
 * date-time form. matches requires this instance's token directly before a parseable timestamp.
 * isScoped only requires the base name somewhere and a timestamp after the last underscore.
 */
package de.cybenix.semspect.server.core.support.naming;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.RootScope;

import java.time.LocalDateTime;

public class ScopedNameScheme implements NameScheme<String> {

    private final RootScope scope;

    private final String baseName;

    ScopedNameScheme(RootScope scope, String baseName) {
        this.scope = scope;
        this.baseName = baseName;
    }

    public static ScopedNameScheme of(RootScope scope, String baseName) {
        return new ScopedNameScheme(scope, baseName);
    }

    @Override
    public Identifier create(String prefix) {
        // With base name "b" at the root scope and prefix "p_", the identifier is "p_b_" followed
        // by the current timestamp.
        return ModelFactory.identifierOf(prefix + scopeToken() + LocalDateTime.now().format(TimestampNameScheme.FORMATTER));
    }

    @Override
    public boolean matches(Identifier modified) {
        String name = modified.asString();
        String scopeToken = scopeToken();
        // The last occurrence is used, so a copy of the token inside the caller's prefix does not
        // shift the tail that is parsed.
        int index = name.lastIndexOf(scopeToken);
        if (index < 0)
            return false;

        String rest = name.substring(index + scopeToken.length());
        try {
            // Only a successful parse counts as a match. Any exception, including one from a
            // malformed tail, means false.
            LocalDateTime.parse(rest, TimestampNameScheme.FORMATTER);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    String scopeToken() {
        // At the root the scope text is left out, leaving just the base name and an underscore.
        if (scope.isRoot()) {
            return baseName + "_";
        }
        return baseName + "_" + scope.asString() + "_";
    }

    public boolean isScoped(Identifier root) {
        String name = root.asString();
        int index = name.lastIndexOf(baseName);
        if (index < 0)
            return false;

        // The text after the last underscore is taken as the timestamp, whichever scope produced
        // it.
        index = name.lastIndexOf("_");
        if (index < 0)
            return false;

        String rest = name.substring(index + 1);
        try {
            LocalDateTime.parse(rest, TimestampNameScheme.FORMATTER);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
