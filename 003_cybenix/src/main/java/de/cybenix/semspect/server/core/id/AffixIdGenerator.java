/*
 * Builds identifiers by wrapping a given string in a fixed prefix and suffix, and recognises
 * identifiers that carry both; the factory methods pass an empty string for the affix they omit.
 */
package de.cybenix.semspect.server.core.id;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;

/**
 * A generator for identifiers with a given prefix and/or suffix.
 */
public class AffixIdGenerator implements IdGenerator {
	private final String prefix;
	private final String suffix;

	public AffixIdGenerator(String prefix, String suffix) {
		this.prefix = prefix;
		this.suffix = suffix;
	}

	public static AffixIdGenerator ofSuffix(String suffix) {
		return new AffixIdGenerator("", suffix);
	}

	public static AffixIdGenerator ofPrefix(String prefix) {
		return new AffixIdGenerator(prefix, "");
	}

	public static AffixIdGenerator of(String prefix, String suffix) {
		return new AffixIdGenerator(prefix, suffix);
	}

	public Identifier build(String id) {
		return ModelFactory.identifierOf(prefix + id + suffix);
	}

	/**
	 * With prefix "n" and suffix "x", build("7") yields "n7x", which matches because it has both
	 * affixes.
	 */
	public boolean matches(Identifier id) {
		return Identifier.endsWith(id, suffix) && Identifier.startsWith(id, prefix);
	}

	/**
	 * The request is cast to String, so any other type throws ClassCastException.
	 */
	@Override
	public Identifier generate(Object request) {
		return build((String) request);
	}
}
