package de.cybenix.semspect.server.core.expansion;

/**
 * Filters the traversal of expand operations.
 *
 * @param <T> The type of the elements in the filter
 */
public interface Filter<T> {
    /**
     * Check whether a filter category should be hidden from the result.
     * If an element is hidden, its children are used instead.
     *
     * @param element The expansion element
     * @return Whether the element is hidden
     */
    boolean isHidden(T element);

    /**
     * Check whether a filter element should be filtered out from the result.
     * If an element is excluded, the whole subtree below it is ignored.
     *
     * @param element The element to check for filtering.
     * @return Whether the element is excluded
     */
    boolean isExcluded(T element);
}
