/*
 * Static factories for each label kind, each returning a new instance. Outside this package they
 * are the only way to create literal and identity labels, whose constructors are package-private.
 */
package de.cybenix.semspect.server.core.model.label;

import de.cybenix.semspect.server.core.model.Labelled;
import de.cybenix.semspect.server.core.registry.LabelFormatter;

public class Labels {
	public static LiteralLabel literal(String s) {
		return new LiteralLabel(s);
	}

	public static SingleLabel identity() {
		return new SingleLabel();
	}

	public static StringSetLabel setLabel() {
		return new StringSetLabel();
	}

	public static <E extends Labelled> ResourceLabel<E> resourceLabel(E resource, LabelFormatter<E> formatter) {
		return new ResourceLabel<>(resource, formatter);
	}
}
