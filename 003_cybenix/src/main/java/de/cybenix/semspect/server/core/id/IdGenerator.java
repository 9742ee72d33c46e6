package de.cybenix.semspect.server.core.id;

import de.cybenix.semspect.server.core.model.Identifier;

/**
 * Creates identifiers from a request and recognises identifiers of the same form.
 */
public interface IdGenerator<T> {
    Identifier generate(T request);

    boolean matches (Identifier id);
}
