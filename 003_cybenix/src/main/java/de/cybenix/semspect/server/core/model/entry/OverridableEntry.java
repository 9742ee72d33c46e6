/*
 * A decorator over another entry: definition, rank and id can each be set to a local value. Each
 * getter returns that value when set and otherwise delegates to the base. Setters return this for
 * chaining, and setting null falls back to the base again. Equality, hashing and ordering use the
 * effective id, so they change when setNode is called.
 */
package de.cybenix.semspect.server.core.model.entry;

import de.cybenix.semspect.server.core.model.Identifiable;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.node.Definition;
import de.cybenix.semspect.server.core.model.node.Node;

import java.util.Objects;

import javax.annotation.Nonnull;

public class OverridableEntry implements EntryBase {
	private final EntryBase base;

	/**
	 * Null means not overridden; the same holds for rank and node.
	 */
	private Definition definition;

	private Long rank;

	private Identifier node;

	public OverridableEntry setDefinition(Definition definition) {
		this.definition = definition;
		return this;
	}

	public OverridableEntry setRank(Long rank) {
		this.rank = rank;
		return this;
	}

	public OverridableEntry setNode(Identifier node) {
		this.node = node;
		return this;
	}

	public OverridableEntry(EntryBase base) {this.base = base;}

	@Override
	public Definition getDefinition() {
		if(definition != null) {return definition;} else {
			return base.getDefinition();
		}
	}

	@Override
	public long getRank() {
		// The rank is boxed so that null can mark no override; a set value of 0 still wins over
		// the base.
		if(rank != null) {return rank;} else {
			return base.getRank();
		}
	}

	@Override
	public Identifier getId() {
		if(node != null) {return node;} else {
			return base.getId();
		}
	}

	@Override
	public int compareIdentifier(@Nonnull Identifiable o1) {
		// Compares the effective id, which is either the override or the base's id.
		return getId().compareTo(o1.getId());
	}

	@Override
	public boolean equals(Object o1) {
		if(this == o1) {return true;}
		if(o1 == null || getClass() != o1.getClass()) {return false;}
		OverridableEntry other = (OverridableEntry) o1;
		// The class check means it never equals an entry of another class, such as a FixedEntry
		// with the same id.
		return Objects.equals(getId(), other.getId());
	}

	@Override
	public int hashCode() {
		// Do not call setNode while the entry is a key in a hash-based collection, since this hash
		// follows the effective id.
		return Objects.hashCode(getId());
	}

	@Override
	public int compareTo(@Nonnull Object o1) {
		return compareIdentifier((Identifiable) o1);
	}

	@Override
	public Node getNode() {
		return getDefinition();
	}
}
