/*
 * Defines a rule as a function of the store and one new item that returns a stream of derived
 * items.
 */
package de.cybenix.engine;

import java.util.function.BiFunction;
import java.util.stream.Stream;

public interface Rule<C extends ItemSet<A>, A> extends BiFunction<C, A, Stream<A>> {
}
