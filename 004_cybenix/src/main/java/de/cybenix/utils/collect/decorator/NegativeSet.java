/*
 * Presents the members of one backing set (included) that are absent from a second (excluded).
 * Adding puts an element in included and takes it out of excluded, while removing only adds it to
 * excluded; of the methods here, only clear shrinks included. Size, iteration, streams, equality
 * and hashing all walk included and filter out excluded members.
 */
package de.cybenix.utils.collect.decorator;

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
 * Decorates a set for allowing time efficient negation
 * Removed elements are added to the excluding set instead of being removed from the including set.
 * Iteration is implemented with a filtering iterator, thus its complexity is O(size(INCLUDING SET)).
 * This makes it time efficient for keeping track of large, negating sets but returning results only from small
 * positive sets
 *
 * @param <T> type of the sets content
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
		return (int) included.stream().filter(obj -> !excluded.contains(obj)).count();
	}

	@Override
	public boolean isEmpty() {
		// Avoids the scan where it can: if included has more members than excluded, at least one
		// is not excluded. For example, 3 included and 2 excluded gives false without counting.
		return included.isEmpty() || (included.size() <= excluded.size() && size() == 0);
	}

	@Override
	public boolean contains(Object obj) {
		return included.contains(obj) && !excluded.contains(obj);
	}

	@Nonnull
	@Override
	public Iterator<T> iterator() {
		return new FilteringIterator<>(included.iterator(), t -> !excluded.contains(t));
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
		// When the filtered size fits, the caller's array is filled in place; otherwise a new
		// array of the same component type is made. With 2 elements and a of length 5, slots 0 and
		// 1 are filled and slot 2 is set to null.
		Object[] array = size <= a.length ?
				a :
				(Object[]) Array.newInstance(a.getClass().getComponentType(), size);
		int i = 0;
		for (Iterator<T> iterator = iterator(); iterator.hasNext(); ) {
			array[i++] = iterator.next();
		}
		if (i < array.length) array[i] = null;
		//noinspection unchecked
		return (T1[]) array;
	}

	@Override
	public boolean add(T t) {
		// The non-short-circuit | runs both calls, so the element is un-excluded and put in
		// included; the result is true if either set changed.
		return excluded.remove(t) | included.add(t);
	}

	@Override
	public boolean remove(Object o) {
		// The & also runs excluded.add when o is not a member; the result is true only if o was
		// visible and is newly excluded.
		return contains(o) & excluded.add((T) o);
	}

	@Override
	public boolean containsAll(@Nonnull Collection<?> c) {
		return included.containsAll(c) && c.stream().noneMatch(excluded::contains);
	}

	@Override
	public boolean addAll(@Nonnull Collection<? extends T> c) {
		return excluded.removeAll(c) | included.addAll(c);
	}

	@Override
	public boolean retainAll(@Nonnull Collection<?> c) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean removeAll(@Nonnull Collection<?> c) {
		// Marks every element of c as excluded without checking membership; returns true if
		// excluded changed.
		return excluded.addAll((Collection<? extends T>) c);
	}

	@Override
	public void clear() {
		included.clear();
		excluded.clear();
	}

	/**
	 * Adds each visible element matching filter to excluded through peek; the terminal count
	 * drives the stream and reports whether any matched.
	 */
	@Override
	public boolean removeIf(Predicate<? super T> filter) {
		//noinspection ResultOfMethodCallIgnored
		return included.stream().filter(t -> !excluded.contains(t) && filter.test(t))
				.peek(excluded::add)
				.count() > 0;
	}

	@Override
	public Stream<T> stream() {
		return included.stream().filter(t -> !excluded.contains(t));
	}

	@Override
	public Stream<T> parallelStream() {
		return included.parallelStream().filter(t -> !excluded.contains(t));
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Set)) {
			return false;
		}
		for (Object obj : this) {
			if (!((Set<?>) o).contains(obj)) {
				return false;
			}
		}
		return size() == ((Set<?>) o).size();
	}

	@Override
	public int hashCode() {
		int sum = 0;
		for (Object obj : this) {
			sum += obj.hashCode();
		}
		return sum;
	}

	@Override
	public String toString() {
		return "NegativeSet[" + stream().map(Object::toString).collect(Collectors.joining(", ")) + "]";
	}
}
