package de.cybenix.semspect.server.core.expansion;

/**
 * The filter that lets every element through: nothing is hidden and nothing is excluded, so an
 * expansion with it yields the whole hierarchy.
 *
 * @param <T> The type of the elements in the filter
 */
public class FilterBuilder<T> implements Filter<T> {

    @Override
    public boolean isHidden(T element) {
        return false;
    }

    @Override
    public boolean isExcluded(T element) {
        return false;
    }
}
