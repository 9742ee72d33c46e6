package de.cybenix.utils.collect.function;

import java.util.Objects;
import java.util.function.Function;

/**
 * Represents a function that accepts three arguments and produces a result.
 * This is the three-arity specialization of {@link Function}.
 * <p>
 * <p>This is a functional interface whose functional method is {@link
 * #apply(Object, Object, Object)}.
 *
 * @param <I1> the type of the first argument to the function
 * @param <I2> the type of the second argument to the function
 * @param <I3> the type of the third argument to the function
 * @param <O>  the type of the result of the function
 * @see Function
 * @see BiFunction
 */
@FunctionalInterface
public interface TriFunction<I1, I2, I3, O> {
	/**
	 * Applies this function to the given arguments.
	 *
	 * @param i1 the first function argument
	 * @param i2 the second function argument
	 * @param i3 the third function argument
	 * @return the function result
	 */
	O apply(I1 i1, I2 i2, I3 i3);

	/**
	 * Returns a composed function that first applies this function to
	 * its input, and then applies the {@code after} function to the result.
	 * If evaluation of either function throws an exception, it is relayed to
	 * the caller of the composed function.
	 *
	 * @param <O2>  the type of output of the {@code after} function, and of the
	 *              composed function
	 * @param after the function to apply after this function is applied
	 * @return a composed function that first applies this function and then
	 * applies the {@code after} function
	 * @throws NullPointerException if after is null
	 */
	default <O2> TriFunction<I1, I2, I3, O2> andThen(Function<? super O, ? extends O2> after) {
		// Checked here, so a null after fails when composing rather than on the first call of the
		// composed function.
		Objects.requireNonNull(after);
		// The three arguments pass through unchanged, and after sees only this function's result.
		return ($1, $2, $3) -> after.apply(apply(
				$1, $2, $3
		));
	}
}
