/*
 * Node cell base that collects a list of typed values. Its string view maps each value through
 * Objects.toString, so null entries become "null".
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.details;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

public abstract class AbstractNodeDetailsCellDTO<E, T extends AbstractNodeDetailsCellDTO<E, T>>
	extends AbstractCellWithHitDTO<T>
{
	/**
	 * Final and created empty, so the list only grows through addNativeValue; getValues hands out
	 * this same list.
	 */
	private final List<E> values = new ArrayList<>();

	public T addNativeValue(E o)
	{
		values.add(o);
		return self();
	}

	public List<E> getValues()
	{
		return values;
	}

	@JsonIgnore
	@Override
	public Stream<String> getValuesAsString()
	{
		return getValues().stream().map(Objects::toString);
	}
}
