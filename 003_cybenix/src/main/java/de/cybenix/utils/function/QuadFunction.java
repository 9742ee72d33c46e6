package de.cybenix.utils.function;

import java.util.Objects;
import java.util.function.Function;

/**
 * A function that takes four arguments and produces a result.
 *
 */
@FunctionalInterface
public interface QuadFunction<I1, I2, I3, I4, O> {
    O apply(I1 i1, I2 i2, I3 i3, I4 i4);

    /**
     * Returns a function that applies this one, then after to its result. A null after fails here,
     * when composing, not when the result is applied.
     */
    default <O2> QuadFunction<I1, I2, I3, I4, O2> andThen(Function<? super O, ? extends O2> after) {
        Objects.requireNonNull(after);
        return (i1, i2, i3, i4) -> after.apply(apply(i1, i2, i3, i4));
    }
}
