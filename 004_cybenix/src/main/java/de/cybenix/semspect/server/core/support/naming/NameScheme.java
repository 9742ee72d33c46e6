package de.cybenix.semspect.server.core.support.naming;

import de.cybenix.semspect.server.core.model.Identifier;

/**
 * Creates identifiers and recognizes identifiers of its own form.
 */
public interface NameScheme<T> {

    Identifier create(T name);

    /**
     * Recognizes identifiers in this scheme's form, such as those returned by create.
     */
    boolean matches(Identifier name);
}
