/*
 * Passes each element of a collection or of any array type, one by one, to a fixed consumer, so
 * callers can treat collections and arrays alike.
 */
package de.cybenix.semspect.server.core.support;

import java.util.Collection;
import java.util.function.Consumer;

public class ElementForwarder {
    private final Consumer<Object> consumer;

    public ElementForwarder(Consumer<Object> consumer) {
        this.consumer = consumer;
    }

    /**
     * Returns true when the argument was a collection or an array, even an empty one, in which
     * case the consumer is never called; anything else, null included, returns false and calls
     * nothing.
     */
    public boolean forwardElements(Object o) {
        if (o instanceof Collection) {
            ((Collection<?>) o).forEach(consumer);
        } else if (o instanceof Object[]) {
            // Covers every array of references, for example String[], because reference arrays are
            // instances of Object[].
            for (Object value : ((Object[])o)) consumer.accept(value);
        } else if (o instanceof boolean[]) {
            // Primitive values are boxed before they reach the consumer, for example int 3 arrives
            // as Integer 3.
            for (boolean value : ((boolean[])o)) consumer.accept(value);
        } else if (o instanceof byte[]) {
            for (byte value : ((byte[])o)) consumer.accept(value);
        } else if (o instanceof short[]) {
            for (short value : ((short[])o)) consumer.accept(value);
        } else if (o instanceof int[]) {
            for (int value : ((int[])o)) consumer.accept(value);
        } else if (o instanceof long[]) {
            for (long value : ((long[])o)) consumer.accept(value);
        } else if (o instanceof float[]) {
            for (float value : ((float[])o)) consumer.accept(value);
        } else if (o instanceof double[]) {
            for (double value : ((double[])o)) consumer.accept(value);
        } else if (o instanceof char[]) {
            for (char value : ((char[])o)) consumer.accept(value);
        } else return false;
        return true;
    }
}
