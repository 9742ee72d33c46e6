/*
 * Root of the property filter types, each of which dispatches to a visitor, with one shared empty
 * instance.
 */
package de.cybenix.semspect.server.core.model.propertyfilter;

import de.cybenix.utils.cast.Castable;

public interface PropertyFilter extends Castable {
    PropertyFilter EMPTY = new EmptyFilter();

    default boolean isEmpty() {
        // Identity test against EMPTY, so any other implementation reports false unless it
        // overrides this, as EmptyFilter does.
        return this == EMPTY;
    }

    <O> O accept(PropertyFilterVisitor<O> visitor);
}
