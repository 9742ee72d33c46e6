/*
 * Wraps one function and applies it again and again to its own result, returning the first value
 * that equals the value it came from.
 */
package de.cybenix.semspect.server.core.support.function;

import java.util.function.Function;

/**
 * A function that repeatedly applies another until a fixed point is reached
 */
public class FixedPointFunction<T> implements Function<T, T> {

    private final Function<T, T> function;

    FixedPointFunction(Function<T, T> function) {
        this.function = function;
    }

    public static <T> FixedPointFunction<T> fixedPoint(Function<T, T> function) {
        return new FixedPointFunction<>(function);
    }

    @Override
    public T apply(T t) {
        T newT = function.apply(t);
        // Each change costs one more level of recursion, and the loop ends only when two
        // consecutive values are equal. A null result throws NullPointerException here.
        return newT.equals(t)
                ? t
                : apply(newT);
    }
}
