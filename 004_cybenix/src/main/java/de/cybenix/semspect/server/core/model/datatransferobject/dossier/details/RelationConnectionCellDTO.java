/*
 * Connection cell for a relation, adding an id, a Direction and an image URL to the inherited
 * label and description. The deserializer picks this class when a cell has an id but no side
 * field. equals defers to the base comparison first, so label and description must match as well.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.details;

import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.utils.collect.annotation.IdField;

import java.util.Objects;

public class RelationConnectionCellDTO extends AbstractConnectionDetailsCellDTO<RelationConnectionCellDTO>
{
	@IdField
	private String id;
	private Direction direction;
	private String imageUrl;

	public RelationConnectionCellDTO setId(String id)
	{
		this.id = id;
		return this;
	}

	public RelationConnectionCellDTO setDirection(Direction direction)
	{
		this.direction = direction;
		return self();
	}

	public String getId()
	{
		return id;
	}

	public Direction getDirection()
	{
		return direction;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public RelationConnectionCellDTO setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
		return self();
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == null || getClass() != o.getClass())
			return false;
		// The base check already rejects other classes, so the cast below is safe.
		if (!super.equals(o))
			return false;
		RelationConnectionCellDTO dto = (RelationConnectionCellDTO) o;
		return Objects.equals(id, dto.id) &&
		       direction == dto.direction &&
		       Objects.equals(imageUrl, dto.imageUrl);
	}

	@Override
	public int hashCode()
	{

		// Combines the base hash of label and description with the extra fields, so cells that are
		// equal under equals hash alike.
		return Objects.hash(super.hashCode(), id, direction, imageUrl);
	}

	@Override
	public String toString()
	{
		return "RelationConnectionCellDTO{" +
		       "id='" + id + '\'' +
		       ", direction=" + direction +
		       ", label='" + getLabel() + '\'' +
		       ", description='" + getDescription() + '\'' +
		       ", imageUrl='" + imageUrl + '\'' +
		       '}';
	}

	@Override
	protected RelationConnectionCellDTO self()
	{
		return this;
	}


}
