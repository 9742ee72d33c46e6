/*
 * Describes one column of a details table: id, label, description, image URL, value type, how
 * values are represented, which side the column belongs to, whether it is a core column, and the
 * category ids it came from. Every setter returns this for chaining. equals and hashCode cover all
 * nine fields, including side and the category id list.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.details;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.dossier.DossierValueRepresentation;
import de.cybenix.semspect.server.core.model.dossier.DossierValueType;
import de.cybenix.utils.collect.annotation.IdField;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HeaderDTO implements DataTransferObject
{
	@IdField
	private String id;
	private String label;
	private String description;
	private String imageUrl;
	private DossierValueType type;
	/**
	 * Defaults to STACKED, so a header built without setRepresentation still has a representation.
	 */
	private DossierValueRepresentation representation = DossierValueRepresentation.STACKED;
	/**
	 * Stays null unless setSide is called.
	 */
	private HeaderSide side;
	/**
	 * Columns count as core unless setCore(false) is called.
	 */
	private boolean core = true;
	@IdField
	private List<String> originCategoryIds = new ArrayList<>();


	public HeaderDTO setId(String id)
	{
		this.id = id;
		return this;
	}

	public HeaderDTO setLabel(String label)
	{
		this.label = label;
		return this;
	}

	public HeaderDTO setDescription(String description)
	{
		this.description = description;
		return this;
	}

	public HeaderDTO setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
		return this;
	}

	public HeaderDTO setType(DossierValueType type)
	{
		this.type = type;
		return this;
	}

	public HeaderDTO setRepresentation(DossierValueRepresentation representation)
	{
		this.representation = representation;
		return this;
	}

	public String getId()
	{
		return id;
	}

	public String getLabel()
	{
		return label;
	}

	public String getDescription()
	{
		return description;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public DossierValueType getType()
	{
		return type;
	}

	public DossierValueRepresentation getRepresentation()
	{
		return representation;
	}

	public HeaderSide getSide()
	{
		return side;
	}

	public HeaderDTO setSide(HeaderSide side)
	{
		this.side = side;
		return this;
	}

	public boolean isCore()
	{
		return core;
	}

	public HeaderDTO setCore(boolean core)
	{
		this.core = core;
		return this;
	}

	public List<String> getOriginCategoryIds()
	{
		// Returns the stored list itself, so callers that add to it change this header's equality
		// and hash.
		return originCategoryIds;
	}

	public HeaderDTO setOriginCategoryIds(List<String> originCategoryIds)
	{
		this.originCategoryIds = originCategoryIds;
		return this;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == null || getClass() != o.getClass())
			return false;
		HeaderDTO dto = (HeaderDTO) o;
		// Two headers that differ only in the order of their origin category ids are unequal,
		// because list equality is order-sensitive.
		return core == dto.core &&
		       Objects.equals(id, dto.id) &&
		       Objects.equals(label, dto.label) &&
		       Objects.equals(description, dto.description) &&
		       Objects.equals(imageUrl, dto.imageUrl) &&
		       type == dto.type &&
		       representation == dto.representation &&
		       side == dto.side &&
		       Objects.equals(originCategoryIds, dto.originCategoryIds);
	}

	@Override
	public int hashCode()
	{
		// Hashes the same nine fields that equals compares, keeping equal headers in the same hash
		// bucket.
		return Objects.hash(id, label, description, imageUrl, type, representation, side, core, originCategoryIds);
	}

	@Override
	public String toString()
	{
		return "HeaderDTO{" +
		       "id='" + id + '\'' +
		       ", label='" + label + '\'' +
		       ", description='" + description + '\'' +
		       ", imageUrl='" + imageUrl + '\'' +
		       ", type=" + type +
		       ", representation=" + representation +
		       ", core=" + core +
		       ", originCategoryIds=" + originCategoryIds +
		       '}';
	}
}
