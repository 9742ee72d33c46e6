/*
 * Identifier set kept in natural order by a TreeSet. It is filled through the package-private,
 * chaining add and compared by its contents.
 */
package de.cybenix.semspect.server.core.model.objectid;

import de.cybenix.semspect.server.core.model.Identifier;

import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

public class SortedIdSet implements IdCollection {
	private final TreeSet<Identifier> ids = new TreeSet<>();


	SortedIdSet add(Identifier id) {
		ids.add(id);
		return this;
	}

	@Override
	public Set<Identifier> ids() {
		// Returns the backing TreeSet itself, so changes made through it also change this object's
		// equality and hash.
		return ids;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		SortedIdSet that = (SortedIdSet) o;
		return Objects.equals(ids, that.ids);
	}

	@Override
	public int hashCode() {
		return Objects.hash(ids);
	}
}
