/*
 * Adapts a plain Identifier to Resource2 by delegating its string form and its comparisons to the
 * wrapped id.
 */
package de.cybenix.semspect.server.core.model;

import java.util.StringJoiner;

import javax.annotation.Nonnull;

public class IdWrapper implements Resource2 {

	private final Identifier id;

	public IdWrapper(Identifier identifier) {
		this.id = identifier;
	}


	@Override
	public String asString() {
		return this.id.asString();
	}

	/**
	 * Uses the wrapped id's compareTo, so a wrapper orders exactly like its identifier; compareTo
	 * simply forwards here.
	 */
	public int compareIds(@Nonnull Identifier o) {
		return this.id.compareTo(o);
	}

	@Override
	public int compareTo(@Nonnull Identifier o) {
		return compareIds(o);
	}

	@Override
	public String toString() {
		return new StringJoiner(", ", IdWrapper.class.getSimpleName() + "[", "]")
				.add("asString='" + asString() + "'")
				.toString();
	}
}
