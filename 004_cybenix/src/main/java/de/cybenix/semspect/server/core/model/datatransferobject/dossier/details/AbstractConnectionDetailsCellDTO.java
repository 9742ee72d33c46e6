/*
 * Connection cell base that holds a label and a description on top of the hit flag. Its string
 * view is the label alone. Equality and hashing use label and description but ignore hit.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.details;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Objects;
import java.util.stream.Stream;

public abstract class AbstractConnectionDetailsCellDTO<T extends AbstractConnectionDetailsCellDTO<T>>
	extends AbstractCellWithHitDTO<T>
{
	private String label;
	private String description;

	public String getLabel()
	{
		return label;
	}

	public String getDescription()
	{
		return description;
	}

	public T setLabel(String label)
	{
		this.label = label;
		return self();
	}

	public T setDescription(String description)
	{
		this.description = description;
		return self();
	}

	@JsonIgnore
	@Override
	public Stream<String> getValuesAsString()
	{
		// Always yields exactly one element, even when label is null, so consumers may see a null
		// string in the stream.
		return Stream.of(label);
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		// The getClass check above guarantees the cast succeeds, so label and description can be
		// read from the other cell.
		AbstractConnectionDetailsCellDTO dto = (AbstractConnectionDetailsCellDTO) o;
		return Objects.equals(label, dto.label) &&
		       Objects.equals(description, dto.description);
	}

	@Override
	public int hashCode()
	{

		// Covers the same two fields as equals, so equal cells get equal hashes.
		return Objects.hash(label, description);
	}

	@Override
	public String toString()
	{
		return "AbstractConnectionDetailsCellDTO{" +
		       "label='" + label + '\'' +
		       ", description='" + description + '\'' +
		       ", hit=" + isHit() +
		       '}';
	}
}
