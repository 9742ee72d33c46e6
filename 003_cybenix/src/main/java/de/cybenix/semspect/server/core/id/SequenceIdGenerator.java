/*
 * Produces numbered identifiers by passing a counter through an affix generator, starting at 0, so
 * prefix "n" gives n0, n1, n2 and so on.
 */
package de.cybenix.semspect.server.core.id;

import de.cybenix.semspect.server.core.model.Identifier;

import java.util.concurrent.atomic.AtomicLong;

public class SequenceIdGenerator implements IdGenerator<Void> {
	private final AffixIdGenerator delegate;
	private final AtomicLong counter = new AtomicLong();

	public SequenceIdGenerator(AffixIdGenerator delegate) {
		this.delegate = delegate;
	}

	public static SequenceIdGenerator of(String prefix) {
		return new SequenceIdGenerator(AffixIdGenerator.ofPrefix(prefix));
	}

	@Override
	public Identifier generate(Void request) {
		// getAndIncrement is atomic, so concurrent callers each receive a distinct number.
		return delegate.build("" + counter.getAndIncrement());
	}

	@Override
	public boolean matches(Identifier id) {
		// Matching checks only the affixes, not whether the number was issued.
		return delegate.matches(id);
	}
}
