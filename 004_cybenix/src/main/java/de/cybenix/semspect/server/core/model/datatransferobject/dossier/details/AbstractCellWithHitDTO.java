/*
 * Base for every details-table cell: it carries a hit flag plus a string view of the cell's
 * content, and uses the self-typed generic T so fluent setters return the concrete subclass.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.details;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

import java.util.stream.Stream;

public abstract class AbstractCellWithHitDTO<T extends AbstractCellWithHitDTO<T>> implements DataTransferObject
{
	private boolean hit;
	
	public T setHit(boolean hit)
	{
		this.hit = hit;
		return self();
	}
	
	public boolean isHit()
	{
		return hit;
	}
	
	/**
	 * Kept out of JSON; subclasses stream their content as text.
	 */
	@JsonIgnore
	public abstract Stream<String> getValuesAsString();
	
	
	/**
	 * Subclasses return this, which gives setHit its concrete return type.
	 */
	protected abstract T self();
}
