/*
 * Set of ids with factories for one id, a collection or a stream. The collection factory and the
 * stream collector reject an empty input with ConfigurationException.
 */
package de.cybenix.semspect.server.core.model;

import de.cybenix.semspect.server.core.exception.ConfigurationException;
import de.cybenix.semspect.server.core.exception.MultipleIdsException;
import de.cybenix.utils.common.CollectionUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collector;
import java.util.stream.Stream;

public class IdSet implements IdCollection {
	private final Set<Category2> ids;



	IdSet( final Set<Category2> ids) {
		this.ids = ids;
	}


	public static IdSet ofString( final String id) {
		return of( FacetFactory.ofString( id));
	}


	public static IdSet of( final Category2 id) {
		return new IdSet( Collections.singleton( id));
	}



	/**
	 * Size one becomes a singleton set, and anything larger goes through CollectionUtils.toSet.
	 */
	public static IdSet fromCollection( final Collection<Category2> ids) {
		if ( ids.isEmpty()) {
			throw new ConfigurationException( "Empty ids not allowed.");
		} else if ( ids.size() == 1) {
			return of( ids.iterator().next());
		} else {
			return new IdSet( CollectionUtils.toSet( ids));
		}

	}


	/**
	 * Collects into a HashSet, so duplicates collapse, then finishes with fromCollection. An empty
	 * stream therefore throws ConfigurationException, and a stream of one distinct id yields a
	 * singleton.
	 */
	public static Collector<Category2, ? , IdCollection> collector() {
		return Collector.of( HashSet::new,
		                     HashSet::add,
		                     ( left, right) -> {
			                     left.addAll( right);
			                     return left;
		                     },
		                     IdSet::fromCollection);
	}


	@Override
	public Category2 getSingleId() {
		// Requires exactly one id: two or more raise MultipleIdsException, and none raises
		// ConfigurationException.
		if ( ids.size() > 1) {
			throw new MultipleIdsException();
		} else if ( ids.isEmpty() ) {
			throw new ConfigurationException( "Empty ids not allowed.");
		} else {
			return ids.iterator().next();
		}
	}

	@Override
	public Stream<Category2> stream() {
		return ids.stream();
	}

}
