/*
 * Immutable pair of a category set and a count, created through of.
 */
package de.cybenix.semspect.server.core.model.summary;

import de.cybenix.semspect.server.core.model.Concept;

import java.util.Objects;
import java.util.Set;

public class CategoryCount {
  /**
   * Stored by reference; the caller's set is not copied here.
   */
  private final Set<Concept> categories;
  private final long count;

  private CategoryCount(Set<Concept> categories, long count) {
    this.categories = categories;
    this.count = count;
  }

  public Set<Concept> getCategories() {
    return categories;
  }

  public long getCount() {
    return count;
  }

  public static CategoryCount of(Set<Concept> categories, long count) {
    return new CategoryCount(categories, count);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Value equality: same class, same count and equal category sets, with hashCode over the same
    // two fields.
    if (o == null || getClass() != o.getClass()) return false;
    CategoryCount other = (CategoryCount) o;
    return count == other.count && Objects.equals(categories, other.categories);
  }

  @Override
  public int hashCode() {
    return Objects.hash(categories, count);
  }
}
