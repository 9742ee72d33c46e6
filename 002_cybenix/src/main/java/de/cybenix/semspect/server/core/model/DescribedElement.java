/*
 * Holder for a described element. Equality, hashing and ordering all rest on the id alone, so two
 * elements with the same id but different labels count as equal.
 */
package de.cybenix.semspect.server.core.model;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.StringJoiner;

public class DescribedElement implements Describable {
	private final Category2 id;
	private final String        label;
	private final String        description;
	/**
	 * Stored as passed in, and getCategories returns the same list, so callers share it.
	 */
	private final List<Category> categories;


	public DescribedElement( final Category2 id,
	                         final String label,
	                         final String description,
	                         final List<Category> categories)
	{
		this.id = id;
		this.label = label;
		this.description = description;
		this.categories = categories;
	}

	/**
	 * Builds the id from a number via FacetFactory.ofLong.
	 */
	public static DescribedElement of(long id, String label, String description, List<Category> categories) {
		return new DescribedElement( FacetFactory.ofLong( id), label, description, categories);
	}

	@Override
	public Optional<String> getLabel() {
		return Optional.ofNullable( label);
	}

	@Override
	public Optional<String> getDescription() {
		return Optional.ofNullable( description);
	}

	@Override
	public Collection<Category> getCategories() {
		return categories;
	}

	@Override
	public Category2 getId() {
		return id;
	}


	@Override
	public int compareToElement( final DefinitionPriority d) {
		// Orders by id only; label and description play no part.
		return id.compareTo( d.getId());
	}


	@Override
	public int compareTo( final DefinitionPriority other) {
		return compareToElement( other);
	}


	@Override
	public boolean equals( final Object o) {
		if ( this == o) return true;
		if ( o == null || getClass() != o.getClass()) return false;
		final DescribedElement that = (DescribedElement)o;
		return Objects.equals( id, that.id);
	}


	@Override
	public int hashCode() {
		// A null id hashes to 0, which matches equals treating two null ids as equal.
		return id != null ? id.hashCode() : 0;
	}


	@Override
	public String toString() {
		// Categories are left out of the text form.
		return new StringJoiner(", ", DescribedElement.class.getSimpleName() + "[", "]")
				.add("id=" + id)
				.add("label='" + label + "'")
				.add("description='" + description + "'")
				.toString();
	}
}
