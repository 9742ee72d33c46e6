/*
 * A rule maps the store and one fact to a stream of derived facts.
 */
package de.cybenix.inference;

import java.util.function.BiFunction;
import java.util.stream.Stream;

public interface RuleFunction<C extends FactStore<A>, A> extends BiFunction<C, A, Stream<A>> {
}
