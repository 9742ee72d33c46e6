/*
 * Defines a one-way converter; its default bulk method maps each element of a collection through
 * apply into a new list.
 */
package de.cybenix.semspect.server.core.mapping;

import java.util.Collection;
import java.util.stream.Collectors;

public interface CollectionConverter<T, R> extends ConverterBase{
	R apply(T t);

	default Collection<R> convertAll(Collection<T> values) {
	    return values.stream().map(this::apply).collect(Collectors.toList());
    }
}
