/*
 * Turns a request into an Identifier and tests whether an identifier fits; NameScheme's create
 * delegates to generate.
 */
package de.cybenix.semspect.server.core.id;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.support.naming.NameScheme;

public interface IdGenerator<T> extends NameScheme<T> {
    Identifier generate(T request);

    @Override
    default Identifier create(T name) {
        return generate(name);
    }

    boolean matches (Identifier id);
}
