/*
 * Node cell describing an object with an id, database id, label, description, image URL and
 * category ids, on top of the inherited list of string values. The presence of categoryIds is what
 * makes NodeCellDeserializer bind JSON to this class. Setters return this for chaining. equals and
 * hashCode cover id, database id, label, description, category ids and values; two cells that
 * differ only in imageUrl or hit compare equal.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.details;

import de.cybenix.utils.collect.annotation.IdField;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ObjectNodeDetailsCellDTO extends AbstractNodeDetailsCellDTO<String, ObjectNodeDetailsCellDTO>
{
	@IdField
	private String id;
	private String databaseId;
	private String label;
	private String description;
	private String imageUrl;
	@IdField
	private List<String> categoryIds = new ArrayList<>();

	public ObjectNodeDetailsCellDTO setId(String id)
	{
		this.id = id;
		return this;
	}
	public ObjectNodeDetailsCellDTO setDatabaseId(String databaseId)
	{
		this.databaseId = databaseId;
		return this;
	}
	public ObjectNodeDetailsCellDTO setLabel(String label)
	{
		this.label = label;
		return this;
	}

	public ObjectNodeDetailsCellDTO setDescription(String description)
	{
		this.description = description;
		return this;
	}

	public ObjectNodeDetailsCellDTO setCategoryIds(List<String> categoryIds)
	{
		this.categoryIds = categoryIds;
		return this;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public ObjectNodeDetailsCellDTO setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
		return this;
	}

	public String getId()
	{
		return id;
	}

	public String getDatabaseId()
	{
		return databaseId;
	}

	public String getLabel()
	{
		return label;
	}

	public String getDescription()
	{
		return description;
	}

	public List<String> getCategoryIds()
	{
		// Returns the stored list, so changes by callers show up in equals and hashCode.
		return categoryIds;
	}

	@Override
	protected ObjectNodeDetailsCellDTO self()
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
		ObjectNodeDetailsCellDTO dto = (ObjectNodeDetailsCellDTO) o;
		// The values list comes from the base class and is compared in order, as are the category
		// ids.
		return Objects.equals(id, dto.id) &&
		       Objects.equals(databaseId, dto.databaseId) &&
		       Objects.equals(label, dto.label) &&
		       Objects.equals(description, dto.description) &&
		       Objects.equals(categoryIds, dto.categoryIds) &&
		       Objects.equals(getValues(), dto.getValues());
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(id, databaseId, label, description, categoryIds, getValues());
	}

	@Override
	public String toString()
	{
		return "ObjectNodeDetailsCellDTO{" +
		       "id='" + id + '\'' +
		       ", databaseId='" + databaseId + '\'' +
		       ", label='" + label + '\'' +
		       ", description='" + description + '\'' +
		       ", values='" + getValues() + '\'' +
		       ", categoryIds=" + categoryIds +
		       '}';
	}
}
