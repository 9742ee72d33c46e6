package de.cybenix.utils.codec;

/**
 * Inverts a given object.
 *
 * @param <T> the type of the element being inverted
 */
public interface Inverter<T> {

    /**
     * Returns the inverted form of value; what inverting means depends on T.
     */
    T invert(T value);
}
