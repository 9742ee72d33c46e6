package de.cybenix.semspect.server.core.util;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

/**
 * A list wrapper that is itself comparable: lists are ordered element by element using the Comparable interface of
 * their elements.
 */
public class SortableList<T extends Comparable<? super T>> implements List<T>, Comparable<SortableList<T>> {

    private final List<T> list;

    /**
     * The given list is stored without copying, so changes made through either reference show up
     * in both.
     */
    public SortableList(List<T> list) {
        super();
        this.list = list;
    }

    /* -------------- Delegates to the list -------------- */

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public boolean isEmpty() {
        return list.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return list.contains(o);
    }

    @Override
    public Iterator<T> iterator() {
        return list.iterator();
    }

    @Override
    public Object[] toArray() {
        return list.toArray();
    }

    @Override
    public <E> E[] toArray(E[] a) {
        return list.toArray(a);
    }

    /**
     * Returns whatever add on the wrapped list returns.
     */
    public boolean addItem(T value) {
        return list.add(value);
    }

    @Override
    public boolean remove(Object o) {
        return list.remove(o);
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return list.containsAll(c);
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        return list.addAll(c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> c) {
        return list.addAll(index, c);
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        return list.removeAll(c);
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        return list.retainAll(c);
    }

    @Override
    public void replaceAll(UnaryOperator<T> operator) {
        list.replaceAll(operator);
    }

    @Override
    public void sort(Comparator<? super T> c) {
        list.sort(c);
    }

    @Override
    public void clear() {
        list.clear();
    }

    @Override
    public boolean equals(Object o) {
        // Delegates to the wrapped list. Under the List contract, that compares elements in order
        // against any List, including another SortableList.
        return list.equals(o);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    public T elementAt(int index) {
        return list.get(index);
    }

    public T replaceAt(int index, T element) {
        return list.set(index, element);
    }

    public void insertAt(int index, T element) {
        list.add(index, element);
    }

    public T removeAt(int index) {
        return list.remove(index);
    }

    @Override
    public int indexOf(Object o) {
        return list.indexOf(o);
    }

    @Override
    public int lastIndexOf(Object o) {
        return list.lastIndexOf(o);
    }

    @Override
    public ListIterator<T> listIterator() {
        return list.listIterator();
    }

    @Override
    public ListIterator<T> listIterator(int index) {
        return list.listIterator(index);
    }

    @Override
    public List<T> subList(int fromIndex, int toIndex) {
        return list.subList(fromIndex, toIndex);
    }

    @Override
    public Spliterator<T> spliterator() {
        return list.spliterator();
    }

    @Override
    public boolean removeIf(Predicate<? super T> filter) {
        return list.removeIf(filter);
    }

    @Override
    public Stream<T> stream() {
        return list.stream();
    }

    @Override
    public Stream<T> parallelStream() {
        return list.parallelStream();
    }

    @Override
    public void forEach(Consumer<? super T> action) {
        list.forEach(action);
    }

    /**
     * Compares the lists element by element, moving along both lists via their iterators. If one list is a prefix of
     * the other, the shorter list is the smaller one.
     */
    public int compareLists(SortableList<T> other) {
        // Worked examples: [1, 2] vs [1, 3] returns the result of 2.compareTo(3). [1, 2] vs [1, 2,
        // 0] returns -1. Two empty lists return 0.
        Iterator<T> it = iterator();
        Iterator<T> otherIt = other.iterator();

        while (it.hasNext()) {
            // This list still has elements while the other is used up, so this list is the longer
            // one and ranks after it.
            if (!otherIt.hasNext()) {
                return 1;
            }

            T first = it.next();
            T second = otherIt.next();
            // The first element must not be null. The first differing pair decides, and its
            // compareTo result is passed on unchanged rather than reduced to -1 or 1.
            int x = first.compareTo(second);
            if (x != 0) {
                return x;
            }
        }
        // lists up to here equal, this is smaller than other iff there are still entries in other list
        if (otherIt.hasNext()) {
            return -1;
        }
        return 0;
    }

    /** Needed to be compatible with implementation of List<T> */
    @Override
    public T remove(int index) {
        return removeAt(index);
    }

    /** Needed to be compatible with implementation of List<T> */
    @Override
    public void add(int index, T t) {
        insertAt(index, t);
    }

    /** Needed to be compatible with implementation of List<T> */
    @Override
    public T set(int index, T t) {
        return replaceAt(index, t);
    }

    /** Needed to be compatible with implementation of List<T> */
    @Override
    public T get(int index) {
        return elementAt(index);
    }

    /** Needed to be compatible with implementation of List<T> */
    @Override
    public boolean add(T t) {
        return addItem(t);
    }

    /** Needed to implement Comparable */
    @Override
    public int compareTo(SortableList<T> o) {
        // Because the order is element by element, sorting SortableLists yields lexicographic
        // order with shorter prefixes first.
        return compareLists(o);
    }

}
