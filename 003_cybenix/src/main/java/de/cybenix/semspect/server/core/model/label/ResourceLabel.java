/*
 * Label bound to a Labelled resource and the formatter that describes it. Its labels come from
 * labels(); toLabelSet is not supported.
 */
package de.cybenix.semspect.server.core.model.label;

import de.cybenix.semspect.server.core.exception.ModelException;
import de.cybenix.semspect.server.core.model.Labelled;
import de.cybenix.semspect.server.core.registry.LabelFormatter;

import java.util.Set;

public class ResourceLabel<E extends Labelled> implements Label2<Void> {

	private final E node;
	private final LabelFormatter<E> resolver;

	public ResourceLabel(E node, LabelFormatter<E> resolver) {
		this.node = node;
		this.resolver = resolver;
	}

	/**
	 * Yields a one-element set holding the formatter's description of the node. Set.of throws
	 * NullPointerException if that description is null.
	 */
	public Set<String> labels() {
		return Set.of(resolver.describe(node));
	}


	@Override
	public <T> T accept(LabelVisitor<T> visitor) {
		return visitor.visit(this);
	}

	/**
	 * Always throws ModelException; the Void parameter carries no data.
	 */
	@Override
	public Set<String> toLabelSet(Void ignored) {
		throw new ModelException("Can't map to label set");
	}
}
