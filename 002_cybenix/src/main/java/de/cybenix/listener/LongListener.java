package de.cybenix.listener;

/**
 * An interface for listeners of long values.
 * Taking a primitive long avoids autoboxing.
 */
public interface LongListener {

    /**
     * Signal the listener of a long value
     * @param value the long value
     */
    void onLongValue(long value);
}
