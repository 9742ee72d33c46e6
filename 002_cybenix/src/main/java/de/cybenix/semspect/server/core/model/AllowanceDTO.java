/*
 * Mutable transfer object saying whether something is allowed, with an optional tag and an
 * optional numeric limit. Setters return the same instance so calls can be chained, and tag and
 * limit come back as Optionals because either may be null.
 */
package de.cybenix.semspect.server.core.model;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

public class AllowanceDTO implements DataTransferObject {
	/**
	 * Starts as false until setAllowed is called.
	 */
	private boolean allowed;
	private String  tag;
	private Integer limit;


	public boolean isAllowed() {
		return allowed;
	}


	public AllowanceDTO setAllowed( final boolean allowed) {
		this.allowed = allowed;
		return this;
	}


	public Optional<String> getTag() {
		return Optional.ofNullable( tag);
	}


	public Optional<Integer> getLimit() {
		return Optional.ofNullable( limit);
	}


	public AllowanceDTO setTag( @Nullable final String tag) {
		this.tag = tag;
		return this;
	}


	public AllowanceDTO setLimit( @Nullable final Integer limit) {
		this.limit = limit;
		return this;
	}


	@Override
	public boolean equals( final Object o) {
		if ( this == o) return true;
		if ( o == null || getClass() != o.getClass()) return false;
		final AllowanceDTO that = (AllowanceDTO)o;
		// Equality covers all three fields, and a null tag or limit only equals another null.
		return allowed == that.allowed && Objects.equals( tag, that.tag) && Objects.equals( limit, that.limit);
	}


	@Override
	public int hashCode() {
		return Objects.hash( allowed, tag, limit);
	}
}
