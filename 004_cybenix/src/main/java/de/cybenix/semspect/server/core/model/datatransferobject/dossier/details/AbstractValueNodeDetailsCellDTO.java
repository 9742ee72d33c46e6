/*
 * Node cell that accepts raw objects and stores each one after passing it through the Converter2
 * given at construction, so the converter fixes the stored element type E. Equality and hashing
 * look only at the converted values, not at the hit flag.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.details;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.convert.Converter2;

import java.util.Collection;
import java.util.Objects;

public class AbstractValueNodeDetailsCellDTO<E>
	extends AbstractNodeDetailsCellDTO<E, AbstractValueNodeDetailsCellDTO<E>>
	implements DataTransferObject

{
	private final Converter2<E> converter;

	public AbstractValueNodeDetailsCellDTO(Converter2<E> converter)
	{
		this.converter = converter;
	}

	public void addValue(Object o)
	{
		// For example, with the null-safe string converter, adding the integer 5 stores "5" and
		// adding null stores "null".
		this.addNativeValue(converter.convert(o));
	}

	public void addValues(Collection<Object> collection)
	{
		// Values are added in the collection's iteration order; an empty collection adds nothing.
		collection.forEach(this::addValue);
	}

	@Override
	protected AbstractValueNodeDetailsCellDTO<E> self()
	{
		return this;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		AbstractValueNodeDetailsCellDTO dto = (AbstractValueNodeDetailsCellDTO) o;
		// The values are compared as lists, so order and duplicates matter.
		return Objects.equals(getValues(), dto.getValues());
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(getValues());
	}

	@Override
	public String toString()
	{
		return "AbstractValueNodeDetailsCellDTO{" +
		       "values=" + getValues() +
		       '}';
	}
}
