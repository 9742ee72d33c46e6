/*
 * Connection cell for an object on one side of a connection. It adds an id, a database id, a side
 * and an image URL to the inherited label and description. The deserializer picks this class
 * whenever a cell has a side field. equals first delegates to the base comparison of label and
 * description, then compares these extra fields.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.details;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.utils.collect.annotation.IdField;

import java.util.Objects;

public class ConnectionObjectCellDTO extends AbstractConnectionDetailsCellDTO<ConnectionObjectCellDTO>
{
	@IdField
	private String id;
	private String databaseId;
	private Side side;
	private String imageUrl;

	public ConnectionObjectCellDTO setId(String id)
	{
		this.id = id;
		return self();
	}

	public String getDatabaseId()
	{
		return databaseId;
	}

	public ConnectionObjectCellDTO setDatabaseId(String databaseId)
	{
		this.databaseId = databaseId;
		return this;
	}

	public ConnectionObjectCellDTO setSide(Side side)
	{
		this.side = side;
		return self();
	}

	public String getId()
	{
		return id;
	}

	public Side getSide()
	{
		return side;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public ConnectionObjectCellDTO setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
		return self();
	}

	@Override
	protected ConnectionObjectCellDTO self()
	{
		return this;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == null || getClass() != o.getClass())
			return false;
		// The base check already requires the same class, so the cast below cannot fail.
		if (!super.equals(o))
			return false;
		ConnectionObjectCellDTO dto = (ConnectionObjectCellDTO) o;
		// Null ids, database ids and image URLs match each other through Objects.equals.
		return Objects.equals(id, dto.id) &&
		       Objects.equals(databaseId, dto.databaseId) &&
		       side == dto.side &&
		       Objects.equals(imageUrl, dto.imageUrl);
	}

	@Override
	public int hashCode()
	{
		// Includes the base hash of label and description, so cells equal under equals hash alike.
		return Objects.hash(super.hashCode(), id, databaseId, side, imageUrl);
	}

	@Override
	public String toString()
	{
		return "ConnectionObjectCellDTO{" +
		       "id='" + id + '\'' +
		       ", databaseId='" + databaseId + '\'' +
		       ", side=" + side +
		       ", label='" + getLabel() + '\'' +
		       ", description='" + getDescription() + '\'' +
		       ", imageUrl='" + imageUrl + '\'' +
		       '}';
	}

	/**
	 * The values of this nested enum are named LEFT and RIGHT, like HeaderSide, but it is a
	 * distinct type.
	 */
	public enum Side implements DataTransferObject
	{
		LEFT,
		RIGHT
	}
}
