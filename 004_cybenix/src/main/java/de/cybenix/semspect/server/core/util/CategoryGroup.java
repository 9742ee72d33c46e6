package de.cybenix.semspect.server.core.util;

import de.cybenix.semspect.server.core.model.Concept;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The categories that one or more dossier fields originate from. Groups with the same categories
 * are equal whatever their order; groups are ordered by their category identifiers.
 */
public class CategoryGroup implements Comparable<CategoryGroup> {

	private final List<Concept> categories;
	private final List<String> key;

	public CategoryGroup(Collection<Concept> categories) {
		this.categories = List.copyOf(categories);
		this.key = categories.stream()
				.map(category -> category.getIdentifier().asString())
				.distinct()
				.sorted()
				.collect(Collectors.toList());
	}

	public Stream<Concept> stream() {
		return categories.stream();
	}

	@Override
	public int compareTo(CategoryGroup other) {
		for (int i = 0; i < Math.min(key.size(), other.key.size()); i++) {
			int cmp = key.get(i).compareTo(other.key.get(i));
			if (cmp != 0) {
				return cmp;
			}
		}
		return Integer.compare(key.size(), other.key.size());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CategoryGroup && key.equals(((CategoryGroup) o).key);
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}

	@Override
	public String toString() {
		return key.toString();
	}
}
