/*
 * Feeds the elements of a collection or array, one by one, into a consumer and reports whether the
 * input was such a container. ValueConverters.toText uses this to join the elements with commas,
 * falling back to toString when false is returned.
 */
package de.cybenix.semspect.server.core.serialization;

import java.util.Collection;
import java.util.function.Consumer;

/**
 * Simply call {@link #flattenInto(Object)} with an object.
 * If it is a collection or an array, all elements in it are pushed into the {@link Consumer}.
 */
public class ValueFlattener {

    private final Consumer<Object> sink;

    public ValueFlattener(Consumer<Object> sink) {

        this.sink = sink;
    }

    public boolean flattenInto(Object object) {

        // Also true for an empty collection, in which case the sink is never called.
        if (object instanceof Collection) {
            ((Collection<?>) object).forEach(sink);
            return true;
        }
        // Matches every array of reference type, String[] and nested arrays included; elements are
        // passed as they are, not flattened further.
        if (object instanceof Object[]) {
            for (final var value : (Object[]) object) {
                sink.accept(value);
            }
            return true;
        }
        // Each primitive array type needs its own branch because no single instanceof covers them;
        // every element is boxed before it reaches the sink.
        if (object instanceof boolean[]) {
            for (boolean value : (boolean[]) object) {
                sink.accept(value);
            }
            return true;
        }
        if (object instanceof byte[]) {
            for (byte value : (byte[]) object) {
                sink.accept(value);
            }
            return true;
        }
        if (object instanceof short[]) {
            for (short value : (short[]) object) {
                sink.accept(value);
            }
            return true;
        }
        if (object instanceof int[]) {
            for (int value : (int[]) object) {
                sink.accept(value);
            }
            return true;
        }
        if (object instanceof long[]) {
            for (long value : (long[]) object) {
                sink.accept(value);
            }
            return true;
        }
        if (object instanceof float[]) {
            for (float value : (float[]) object) {
                sink.accept(value);
            }
            return true;
        }
        if (object instanceof double[]) {
            for (double value : (double[]) object) {
                sink.accept(value);
            }
            return true;
        }
        if (object instanceof char[]) {
            for (char value : (char[]) object) {
                sink.accept(value);
            }
            return true;
        }

        // Null and any non-container object land here without touching the sink.
        return false;
    }

}
