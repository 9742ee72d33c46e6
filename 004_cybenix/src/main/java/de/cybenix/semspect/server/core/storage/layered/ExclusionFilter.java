/*
 * Adapts the category service's per-concept flags to the Filter interface: the exclusion flag
 * decides isExcluded and the composition flag decides isHidden.
 */
package de.cybenix.semspect.server.core.storage.layered;

import de.cybenix.semspect.server.core.expansion.Filter;
import de.cybenix.semspect.server.core.model.Concept;

import java.util.Objects;
import java.util.StringJoiner;

/**
 * Filters concepts by their exclusion and composition flags in the given category service.
 */
public class ExclusionFilter implements Filter<Concept> {
	/**
	 * Every answer is read from this service at call time, so later flag changes there show up in
	 * later filter calls.
	 */
	private final CategoryLabeler categoryService;

	public ExclusionFilter(CategoryLabeler categoryService) {
		this.categoryService = categoryService;
	}

	@Override
	public boolean isExcluded(Concept property) {
		return categoryService.isExcluded(property);
	}

	@Override
	public boolean isHidden(Concept property) {
		return categoryService.isComposition(property);
	}

	/**
	 * Two filters are equal exactly when they wrap equal category services. hashCode hashes that
	 * same single field, so equal filters collapse in hash-based sets and maps.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ExclusionFilter that = (ExclusionFilter) o;
		return Objects.equals(categoryService, that.categoryService);
	}

	@Override
	public int hashCode() {
		return Objects.hash(categoryService);
	}

	@Override
	public String toString() {
		return new StringJoiner(", ", ExclusionFilter.class.getSimpleName() + "[", "]")
			.add("categoryService=" + categoryService)
			.toString();
	}
}
