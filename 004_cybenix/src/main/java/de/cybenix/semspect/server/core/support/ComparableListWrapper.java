/*
 * Makes a list comparable by wrapping it and adding a lexicographic order over its elements. Every
 * List method forwards to the wrapped list, which is held by reference, so changes made through
 * the wrapper and through the original list are seen by both. The indexed List methods and add
 * route through getItem, setItem, insertItem, removeItem and addItem, so overriding one of those
 * also changes the matching List method.
 */
package de.cybenix.semspect.server.core.support;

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
 * The Comparable type argument is the raw wrapper, so compareTo accepts a wrapper of any element
 * type and hands it unchecked to compareLex.
 */
public class ComparableListWrapper<T extends Comparable<? super T>> implements Comparable<ComparableListWrapper>, List<T> {

    private final List<T> list;

    public ComparableListWrapper(List<T> list) {
        // No copy is made; the wrapper and the caller share one list.
        this.list = list;
    }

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
    public <T1> T1[] toArray(T1[] a) {
        return list.toArray(a);
    }

    public boolean addItem(T backendObject) {
        return list.add(backendObject);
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
        // Equality and hash code are those of the wrapped list, so by the List contract a wrapper
        // equals any List with the same elements in the same order, including a plain list.
        return list.equals(o);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    public T getItem(int index) {
        return list.get(index);
    }

    public T setItem(int index, T element) {
        return list.set(index, element);
    }

    public void insertItem(int index, T element) {
        list.add(index, element);
    }

    public T removeItem(int index) {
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
     * Compares element-wise; if one list is a prefix of the other, the shorter list is smaller.
     */
    public int compareLex(ComparableListWrapper<T> o) {
        // Walks both lists in step and returns the first nonzero element comparison, whatever the
        // lengths; e.g. [1, 3] against [1, 2, 5] is positive because 3 > 2 at the second element.
        final Iterator<T> it1 = iterator();
        final Iterator<T> it2 = o.iterator();
        while (it1.hasNext()) {
            // This list still has elements but the other is exhausted, so the other is a proper
            // prefix and this list is larger: [1, 2, 3] against [1, 2] gives 1.
            if (!it2.hasNext()) {
                return 1;
            }
            final int result = it1.next().compareTo(it2.next());
            if (result != 0) {
                return result;
            }
        }
        // This list ran out first with all elements equal, so it is the shorter prefix: [1]
        // against [1, 4] gives -1, while two equal lists of the same length give 0.
        if (it2.hasNext()) {
            return -1;
        }
        return 0;
    }

    @Override
    public T remove(int index) {
        return removeItem(index);
    }

    @Override
    public void add(int index, T element) {
        insertItem(index, element);
    }

    @Override
    public T set(int index, T element) {
        return setItem(index, element);
    }

    @Override
    public T get(int index) {
        return getItem(index);
    }

    @Override
    public boolean add(T element) {
        return addItem(element);
    }

    @Override
    public int compareTo(ComparableListWrapper o) {
        return compareLex(o);
    }
}
