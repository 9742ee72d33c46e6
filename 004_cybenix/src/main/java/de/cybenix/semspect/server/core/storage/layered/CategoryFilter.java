package de.cybenix.semspect.server.core.storage.layered;

import de.cybenix.semspect.server.core.expansion.Filter;
import de.cybenix.semspect.server.core.model.Concept;

import java.util.Objects;
import java.util.StringJoiner;

/**
 * Filters concepts by the properties recorded in the given category service.
 */
public class CategoryFilter implements Filter<Concept> {
	private final CategoryLabeler categoryService;
	/**
	 * null means undecided: isSkipped then asks the service whether the concept is abstract. A
	 * non-null value fixes the answer for every concept.
	 */
	private final Boolean skip;

	public CategoryFilter(CategoryLabeler categoryService, Boolean skip) {
		this.categoryService = categoryService;
		this.skip = skip;
	}

	/**
	 * Returns true if the concept is not distributive.
	 */
	@Override
	public boolean isExcluded(Concept property) {
		return categoryService.isDistributive(property);
	}

	/**
	 * Returns the fixed skip value if one is set, otherwise whether the concept is abstract.
	 */
	@Override
	public boolean isHidden(Concept property) {
		if (skip == null) {
			return categoryService.isAbstract(property);
		}
		return skip;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		CategoryFilter that = (CategoryFilter) o;
		// Two filters are equal only with equal services and equal skip values; a null skip
		// matches only another null.
		return Objects.equals(categoryService, that.categoryService) &&
			Objects.equals(skip, that.skip);
	}

	@Override
	public int hashCode() {

		return Objects.hash(categoryService, skip);
	}

	@Override
	public String toString() {
		return new StringJoiner(", ", CategoryFilter.class.getSimpleName() + "[", "]")
			.add("categoryService=" + categoryService)
			.add("skip=" + skip)
			.toString();
	}
}
