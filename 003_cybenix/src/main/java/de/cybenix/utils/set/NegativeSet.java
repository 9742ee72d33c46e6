/*
 * Shows a set as the elements of included minus those of excluded, computed again on every call
 * rather than stored. Both backing sets are held by reference, so later changes to them appear in
 * the view. Removals go into excluded; additions take an element out of excluded and put it into
 * included. Size and emptiness checks stream over included, so they take time linear in its size.
 */
package de.cybenix.utils.set;

import de.cybenix.utils.collect.FilteringIterator;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;

/**
 * A set view of the elements of an included set that are not contained in a set of excluded elements.
 *
 * <p>
 *     Removing an element only records it as excluded; adding it again lifts the exclusion.
 * </p>
 */
public class NegativeSet<T> implements Set<T> {
    private final Set<T> included;
    private final Set<T> excluded;

    public NegativeSet(Set<T> included, Set<T> excluded) {
      this.included = included;
      this.excluded = excluded;
    }

    @Override
    public int size() {
        return (int) included.stream().filter(o -> !excluded.contains(o)).count();
    }

    @Override
    public boolean isEmpty() {
        // Pigeonhole shortcut: when included has more elements than excluded, at least one
        // included element cannot be excluded, so the view is non-empty without counting. Example:
        // included {a,b,c} and excluded {a} give 3 > 1, so the result is false.
        return included.isEmpty()
                || included.size() <= excluded.size() && size() == 0;
    }

    @Override
    public boolean contains(Object o) {
        return included.contains(o) && !excluded.contains(o);
    }

    @Nonnull
    @Override
    public Iterator<T> iterator() {
        return new FilteringIterator<>(included.iterator(), o -> !excluded.contains(o));
    }

    @Nonnull
    @Override
    public Object[] toArray() {
        return stream().toArray();
    }

    @Nonnull
    @Override
    public <T1> T1[] toArray(@Nonnull T1[] a) {
        int size = size();
        // A large enough array is reused. Otherwise a new array of the same component type is
        // built at the exact size.
        Object[] result = size <= a.length ? a : (Object[]) Array.newInstance(a.getClass()
                .getComponentType(), size);
        int i = 0;
        for (Iterator<T> iterator = iterator(); iterator.hasNext(); ) {
            result[i++] = iterator.next();
        }
        // Marks the end of the elements when the given array is longer. Example: size 2 with
        // length 4 sets index 2 to null.
        if (i < result.length) result[i] = null;
        return (T1[]) result;
    }

    @Override
    public boolean add(T t) {
        // The non-short-circuit | runs both calls. Example: with a in both sets, add(a) removes
        // the exclusion, which returns true, makes a visible, and reports a change.
        return excluded.remove(t)
                | included.add(t);
    }

    /**
     * The non-short-circuit & always records o in excluded, even when o is not in included. It
     * returns true only if o was visible and was newly excluded.
     */
    @Override
    public boolean remove(Object o) {
        // Records the exclusion. The result reflects whether o was visible in this view.
        return contains(o) & excluded.add((T) o);
    }

    @Override
    public boolean containsAll(@Nonnull Collection<?> c) {
        return included.containsAll(c) && c.stream().noneMatch(excluded::contains);
    }

    @Override
    public boolean addAll(@Nonnull Collection<? extends T> c) {
        // As in add, both calls run and the result is true if either backing set changed.
        return excluded.removeAll(c)
                | included.addAll(c);
    }

    @Override
    public boolean retainAll(@Nonnull Collection<?> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeAll(@Nonnull Collection<?> c) {
        // Only excluded grows, and the result reports a change to excluded, even for elements that
        // were never in included.
        return excluded.addAll((Collection<? extends T>) c);
    }

    @Override
    public void clear() {
        // This empties the sets given to the constructor, not copies of them.
        included.clear();
        excluded.clear();
    }

    @Override
    public boolean removeIf(Predicate<? super T> filter) {
        // Each visible element that passes filter is added to excluded; the result is true if any
        // element matched.
        return included.stream()
                .filter(t -> !excluded.contains(t) && filter.test(t))
                .peek(excluded::add)
                .count() > 0;
    }

    @Override
    public Stream<T> stream() {
        return included.stream().filter(o -> !excluded.contains(o));
    }

    @Override
    public Stream<T> parallelStream() {
        return included.parallelStream().filter(o -> !excluded.contains(o));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Set)) return false;
        Set<?> other = (Set<?>) o;
        // Follows the Set contract, so this view can equal any Set with the same visible elements,
        // such as a HashSet.
        for (Object element : this)
            if (!other.contains(element))
                return false;
        return size() == other.size();
    }

    @Override
    public int hashCode() {
        // Sum of the visible elements' hash codes, as the Set contract requires for agreement with
        // equals.
        int hash = 0;
        for (Object element : this)
            hash += element.hashCode();
        return hash;
    }

    @Override
    public String toString() {
        return "NegativeSet["
                + stream().map(Object::toString).collect(Collectors.joining(", ")) + "]";
    }
}
