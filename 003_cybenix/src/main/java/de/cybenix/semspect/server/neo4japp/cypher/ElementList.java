/*
 * Base class for ordered, mutable lists of Cypher elements with a fluent API. C is the concrete
 * subclass, and self returns it so that chained add calls keep the subclass type. The static
 * collectors let a stream of elements build a subclass instance directly.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;

public abstract class ElementList<C extends ElementList<C, T>, T extends CypherElement> {

    /**
     * Keeps insertion order and duplicates; getElements returns this live list, so changes through
     * it affect rendering.
     */
    private final List<T> elements = new ArrayList<>();

    public ElementList(Collection<? extends T> collection) {
        elements.addAll(collection);
    }

    public C add(T element) {
        elements.add(element);
        return self();
    }

    /**
     * A null element is skipped and the list is left unchanged.
     */
    public C addIfNonNull(T element) {
        return addIf(element, Objects.nonNull(element));
    }

    public C addIf(T element, boolean condition) {
        if (condition) {
            add(element);
        }
        return self();
    }

    /**
     * Appends the other list's elements after this one's, keeping their order; the other list is
     * not modified.
     */
    public C addAll(ElementList<C, T> other) {
        elements.addAll(other.elements);
        return self();
    }

    protected abstract C self();

    public List<T> getElements() {
        return elements;
    }

    public boolean isEmpty() {
        return elements.isEmpty();
    }

    public int size() {
        return elements.size();
    }


    public static <T extends CypherElement, C extends ElementList<C, T>> Collector<T, C, C> toCollector(
            Supplier<C> identity) {
        // The combiner merges b into a so that parallel stream partitions are concatenated in
        // encounter order.
        return Collector.of(identity, ElementList::add, (a, b) -> {a.addAll(b); return a;});
    }

    public static <T extends CypherElement, C extends ElementList<C, T>, R> Collector<T, C, R> toCollectorWith(
            Supplier<C> identity,
            Function<C, R> finish) {
        return Collector
                .of(identity, ElementList::add, (a, b) -> {a.addAll(b); return a;}, finish);
    }

}
