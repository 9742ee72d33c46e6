/*
 * Visitable property filter; isEmpty is true only for the shared EMPTY instance, compared by
 * identity.
 */
package de.cybenix.semspect.server.core.model.propertyfilter;

import de.cybenix.utils.cast.Castable;

public interface PropertyFilter extends Castable {
	PropertyFilter EMPTY = new EmptyFilter();

	default boolean isEmpty() {
		return this == EMPTY;
	}

	<O> O accept(FilterVisitor<O> visitor);
}
