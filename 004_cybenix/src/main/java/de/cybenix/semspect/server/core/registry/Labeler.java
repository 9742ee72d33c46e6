/*
 * Describes annotated elements by their labels and names them by their identifiers, with a
 * KeyMapper turning each string into its shown form. Implementations fetch labels for one scope,
 * and withScope gives a labeler that reads another scope. The static helpers build the description
 * strings, and pairLabels finds elements whose label sets overlap.
 */
package de.cybenix.semspect.server.core.registry;

import de.cybenix.semspect.server.core.component.Module;
import de.cybenix.semspect.server.core.model.Annotated;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.label.Element2;
import de.cybenix.utils.pair.Triple;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public interface Labeler<T extends Annotated> extends Module {

    String describe(T t);

    Set<String> labels(T t);

    default String nameOf(T t) {
        return this.nameOfId(t.getIdentifier());
    }

    String nameOfId(Identifier id);

    default void add(T first, Element2 second, Keyword scope, String label) {
        // Set.of rejects null, so a single null label fails here.
        add(first, second, scope, Set.of(label));
    }

    void add(T first, Element2 second, Keyword scope, Set<String> labels);

    default void add(T first, Element2 second) {
        // Passes null for scope and labels; the cast picks the Set overload, since a bare null
        // would match the String overload as well and not compile.
        add(first, second, null, (Set<String>) null);
    }

    /**
     * Removes the labels of the element in every scope.
     */
    void removeLabels(T t);

    Labeler<T> withScope(Keyword scope);

    List<Triple<Element2, Keyword, ? extends Set<String>>> relations(T element);

    static <T extends Annotated> String describeWith(T t, Set<String> labels, KeyMapper mapper) {
        // With no labels, the description falls back to the mapped identifier string.
        if (labels.isEmpty()) {
            return describeWith(t, mapper);
        }

        // Example with the identity mapper: labels {a, b} give a=b, in the set's iteration order.
        return labels.stream().map(mapper).collect(Collectors.joining("="));
    }

    static <T extends Annotated> String describeWith(T t, KeyMapper mapper) {
        return describeId(t.getIdentifier(), mapper);
    }

    static String describeId(Identifier identifier, KeyMapper mapper) {
        return mapper.apply(identifier.asString());
    }

    /**
     * Pairs every two distinct items whose label sets share at least one label, skipping a pair
     * when condition returns true. Example: A {x, y}, B {y}, C {z} map A to summarize(A, B) and B
     * to summarize(B, A), and C gets no entry. When an item overlaps several others, the last
     * match in HashMap order overwrites the earlier ones.
     */
    default Map<T, String> pairLabels(Stream<T> items, Function<T, Set<String>> labelExtractor, BiFunction<T, T, String> summarize, BiPredicate<T, T> condition) {
        Map<T, Set<String>> cache = new HashMap<>();
        // Labels are extracted once per item, and equal items collapse into one map key.
        items.forEach(x -> cache.put(x, labelExtractor.apply(x)));

        Map<T, String> pairs = new HashMap<>();

        cache.forEach(
                (first, firstLabels) -> cache.forEach((second, secondLabels) -> {

                    if (first.equals(second)) return;

                    if (condition.test(first, second)) return;


                    if (Collections.disjoint(firstLabels, secondLabels)) return;

                    pairs.put(first, summarize.apply(first, second));
                }));

        return pairs;
    }
}
