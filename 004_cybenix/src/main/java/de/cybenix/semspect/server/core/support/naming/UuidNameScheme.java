/*
 * Creates identifiers made of a fixed prefix and a random UUID, ignoring the argument, and
 * recognizes identifiers by the prefix alone.
 */
package de.cybenix.semspect.server.core.support.naming;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;

import java.util.UUID;

public class UuidNameScheme<T> implements NameScheme<T> {

    private final String prefix;

    public UuidNameScheme(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public Identifier create(T name) {
        return ModelFactory.identifierOf(prefix + UUID.randomUUID());
    }

    @Override
    public boolean matches(Identifier name) {
        // The UUID part is not checked, so any identifier with this prefix matches.
        return Identifier.startsWith(name, prefix);
    }
}
