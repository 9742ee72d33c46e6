/*
 * Label whose values are already label sets; toLabelSet returns the given set itself.
 */
package de.cybenix.semspect.server.core.model.label;

import java.util.Set;

public class StringSetLabel implements Label2<Set<String>> {

	@Override
	public <T> T accept(LabelVisitor<T> visitor) {
		return visitor.visit(this);
	}

	@Override
	public Set<String> toLabelSet(Set<String> labels) {
		return labels;
	}
}
