package de.cybenix.utils.cast;

import java.util.function.Supplier;

/**
 * Interface for all classes that require dynamic type readjustment.
 */
public interface Castable {

    /**
     * Check whether this is an instance of the provided type
     *
     * @param type to be checked for
     * @return true if this is an instance of type
     */
    default <T> boolean isInstance(Class<T> type) {
        return type.isInstance(this);
    }

    /**
     * Casts this to the provided type
     *
     * @param type to be cast to
     * @return typed instance of this cast to type
     */
    default <T> T cast(Class<T> type) {
        return type.cast(this);
    }

    /**
     * Casts this to the provided type and throw an Exception if failed.
     *
     * @param type to be cast to
     * @param exceptionSupplier supplies the throwable thrown if this is not an instance of type
     * @return typed instance of this cast to type
     */
    default <T, E extends Throwable> T castOrThrow(Class<T> type, Supplier<E> exceptionSupplier) {
        // isInstance guards the cast, so cast never throws ClassCastException here.
        if (isInstance(type)) {
            return cast(type);
        } else {
            // Any throwable, checked or not, escapes here without a throws clause.
            throw sneakyThrow(exceptionSupplier.get());
        }
    }

    /**
     * Sneaky (or clandestine) throwing of a checked throwable. Use this method
     * to throw a checked throwable without declaring the method as
     * throws. The throwable must only be thrown in the exact same place
     * as one can not catch the throwable without declaring the catching method
     * as throws.
     *
     * @param e - The throwable to be thrown.
     * @param <T> - The type parameter will be inferred as runtime exception type.
     * @return The throw statement will never be reached!
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
        // The cast to T is erased at runtime, so the throwable is rethrown as its real type. The
        // return type exists only so callers can write throw.
        throw (T) e;
    }

   
}
