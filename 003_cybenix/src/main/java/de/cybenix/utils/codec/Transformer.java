package de.cybenix.utils.codec;

/**
 * Transforms a given object.
 *
 * @param <T> the type of the element being transformed
 */
public interface Transformer<T> {

    /**
     * Returns the transformed form of value; what transforming means depends on T.
     */
    T transform(T value);
}
