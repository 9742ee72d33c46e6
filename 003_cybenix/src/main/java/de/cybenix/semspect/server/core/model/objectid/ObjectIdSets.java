/*
 * Builds object id filters from one identifier, from varargs or from a collection, by gathering
 * the ids into a SortedIdSet wrapped in an IdSetFilter.
 */
package de.cybenix.semspect.server.core.model.objectid;

import de.cybenix.semspect.server.core.model.Identifier;

import java.util.Arrays;
import java.util.Collection;

public class ObjectIdSets {
	public static ObjectIdFilter of(Identifier id) {
		final SortedIdSet ids = new SortedIdSet().add(id);
		return new IdSetFilter(ids);
	}

	public static ObjectIdFilter of(Identifier... ids) {
		return of(Arrays.asList(ids));
	}

	public static ObjectIdFilter of(Collection<Identifier> ids) {
		// An empty input, including a varargs call with no ids, gives the ObjectIdFilter.EMPTY
		// constant instead of a filter over an empty set. Duplicate ids collapse in the sorted
		// set.
		if (ids.isEmpty()) {
			return ObjectIdFilter.EMPTY;
		}
		final SortedIdSet sortedIds = new SortedIdSet();
		for (Identifier id : ids) {
			sortedIds.add(id);
		}
		return new IdSetFilter(sortedIds);
	}
}
