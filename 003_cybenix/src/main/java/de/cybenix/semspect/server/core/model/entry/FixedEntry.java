/*
 * An entry whose definition and node id are fixed at construction, while its rank is computed on
 * every request from a supplier. Equality, hashing and ordering all depend only on the node id, so
 * entries with different definitions but the same node count as the same entry.
 */
package de.cybenix.semspect.server.core.model.entry;

import de.cybenix.semspect.server.core.model.Identifiable;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.node.Definition;
import de.cybenix.semspect.server.core.model.node.Node;

import java.util.Objects;
import java.util.function.Supplier;

public class FixedEntry implements EntryBase {
	private final Definition definition;
	private final Identifier node;
	/**
	 * Invoked on every getRank call and never cached, so a changing source gives a changing rank.
	 */
	private final Supplier<Long> counter;

	public FixedEntry(
			Definition definition,
			Identifier node,
			Supplier<Long> counter) {
		this.definition = definition;
		this.node = node;
		this.counter = counter;
	}


	@Override
	public Definition getDefinition() {
		return definition;
	}

	@Override
	public long getRank() {
		// Unboxes the supplier's Long, so a null from the supplier throws a NullPointerException.
		return counter.get();
	}

	@Override
	public Identifier getId() {
		return node;
	}

	@Override
	public int compareIdentifier(Identifiable o1) {
		return node.compareTo(o1.getId());
	}

	@Override
	public boolean equals(Object o1) {
		if(this == o1) {return true;}
		if(o1 == null || getClass() != o1.getClass()) {return false;}
		FixedEntry other = (FixedEntry) o1;
		// Two entries with the same node but different definitions are equal.
		return Objects.equals(getId(), other.getId());
	}

	@Override
	public int hashCode() {
		return Objects.hash(getId());
	}

	@Override
	public int compareTo(Object o1) {
		// Casts to Identifiable, so a non-Identifiable argument throws ClassCastException.
		return compareIdentifier((Identifiable) o1);
	}

	@Override
	public Node getNode() {
		// Returns the definition as the node, not a node looked up by the id field.
		return getDefinition();
	}
}
