/*
 * Hands out identifiers made of a fixed prefix and a rising counter, skipping any that the given
 * predicate reports as taken.
 */
package de.cybenix.semspect.server.core.cache;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

public class KeyGenerator {

	private final AtomicLong counter;
	private final String prefix;
	private final Predicate<Identifier> exists;
	
	public KeyGenerator (AtomicLong counter, String prefix, Predicate<Identifier> exists) {
		this.counter = counter;
		this.prefix = prefix;
		this.exists = exists;
	}
	
	public static KeyGenerator create (String prefix, Predicate<Identifier> exists) {
		return new KeyGenerator(new AtomicLong(), prefix, exists);
	}
	
	public Identifier nextId() {
		Identifier id;
		// Skip ids that are already taken
		do {
			// getAndIncrement advances the counter even for skipped ids: with prefix "X" and X0,
			// X1 taken, a fresh generator returns X2 and the counter ends at 3.
			id = ModelFactory.identifierOf(prefix + counter.getAndIncrement());
		} while (exists.test(id));
		return id;
	}

}
