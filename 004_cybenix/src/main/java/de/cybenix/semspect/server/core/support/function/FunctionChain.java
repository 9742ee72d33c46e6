/*
 * Composes any number of same-typed functions into one, feeding each function's output into the
 * next in the order they were passed to of.
 */
package de.cybenix.semspect.server.core.support.function;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/**
 * A function that chains the application of multiple functions
 */
public class FunctionChain<T> implements Function<T, T> {

    private final List<Function<T, T>> functions;

    FunctionChain(List<Function<T, T>> functions) {
        this.functions = functions;
    }

    @SafeVarargs
    public static <T> FunctionChain<T> of(Function<T, T>... functions) {
        // Arrays.asList wraps the varargs array without copying it. With no arguments the chain is
        // empty and apply returns its input unchanged.
        return new FunctionChain<>(Arrays.asList(functions));
    }

    @Override
    public T apply(T t) {
        for (Function<T, T> function : this.functions) {
            // Reassigning the parameter carries each intermediate result forward, so the order of
            // the list is the order of application.
            t = function.apply(t);
        }
        return t;
    }
}
