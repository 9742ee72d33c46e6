/*
 * Label that maps one string to a one-element set; a null label makes Set.of throw
 * NullPointerException.
 */
package de.cybenix.semspect.server.core.model.label;

import java.util.Set;

public class SingleLabel implements Label2<String> {
	SingleLabel() {
	}

	@Override
	public <T> T accept(LabelVisitor<T> visitor) {
		return visitor.visit(this);
	}

	@Override
	public Set<String> toLabelSet(String label) {
		return Set.of(label);
	}
}
