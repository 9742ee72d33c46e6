/*
 * Creates identifiers from a fixed prefix followed by a random UUID, ignoring the request.
 */
package de.cybenix.semspect.server.core.id;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;

import java.util.UUID;

public class UuidIdGenerator<T> implements IdGenerator<T> {
	private final String prefix;

	public UuidIdGenerator(String prefix) {
		this.prefix = prefix;
	}

	@Override
    public Identifier generate(T request) {
        return ModelFactory.identifierOf(prefix + UUID.randomUUID());
    }

	@Override
    public boolean matches(Identifier id) {
        // Only the prefix is checked, so any identifier starting with it passes, even one not
        // generated here.
        return Identifier.startsWith(id, prefix);
    }
}
