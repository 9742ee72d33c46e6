/*
 * Wraps a caller's list of comparable items as a raw List that is itself comparable, so whole
 * lists can be ordered item by item. Every List method forwards to the wrapped list, with typed
 * helpers such as getItem and insertItem behind the untyped get and add. The list is not copied,
 * so changes through the wrapper and through the original list show up in both.
 */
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
 * Casts to T in the untyped methods are unchecked, so add and set accept any object.
 */
@SuppressWarnings("all")
public class SortableList<T extends Comparable<? super T>> implements Comparable, List {

  private final List<T> items;

  public SortableList(final List<T> items) {
    this.items = items;
  }

  @Override
  public int size() {
    return this.items.size();
  }

  @Override
  public boolean isEmpty() {
    return this.items.isEmpty();
  }

  @Override
  public boolean contains(final Object o) {
    return this.items.contains(o);
  }

  @Override
  public Iterator<T> iterator() {
    return this.items.iterator();
  }

  @Override
  public Object[] toArray() {
    return this.items.toArray();
  }

  @Override
  public Object[] toArray(final Object[] objArray) {
    return this.items.toArray(objArray);
  }

  public boolean addComparable(final T obj) {
    return this.items.add(obj);
  }

  @Override
  public boolean remove(final Object o) {
    return this.items.remove(o);
  }

  @Override
  public boolean containsAll(final Collection c) {
    return this.items.containsAll(c);
  }

  @Override
  public boolean addAll(final Collection c) {
    return this.items.addAll(c);
  }

  @Override
  public boolean addAll(final int i, final Collection c) {
    return this.items.addAll(i, c);
  }

  @Override
  public boolean removeAll(final Collection c) {
    return this.items.removeAll(c);
  }

  @Override
  public boolean retainAll(final Collection c) {
    return this.items.retainAll(c);
  }

  @Override
  public void replaceAll(final UnaryOperator op) {
    this.items.replaceAll(op);
  }

  @Override
  public void sort(final Comparator cmp) {
    this.items.sort(cmp);
  }

  @Override
  public void clear() {
    this.items.clear();
  }

  /**
   * Delegates to the wrapped list, so a SortableList equals any List with the same elements in the
   * same order, and its hashCode matches that list's.
   */
  @Override
  public boolean equals(final Object or) {
    return this.items.equals(or);
  }

  @Override
  public int hashCode() {
    return this.items.hashCode();
  }

  public T getItem(int index) {
    return (T) this.items.get(index);
  }

  public T setItem(int index, T elem) {
    return (T) this.items.set(index, elem);
  }

  public void insertItem(int index, T elem) {
    this.items.add(index, elem);
  }

  public T removeItemAt(int index) {
    return (T) this.items.remove(index);
  }

  @Override
  public int indexOf(Object o) {
    return this.items.indexOf(o);
  }

  @Override
  public int lastIndexOf(Object o) {
    return this.items.lastIndexOf(o);
  }

  @Override
  public ListIterator listIterator() {
    return this.items.listIterator();
  }

  @Override
  public ListIterator listIterator(int index) {
    return this.items.listIterator(index);
  }

  @Override
  public List subList(int fromIndex, int toIndex) {
    return this.items.subList(fromIndex, toIndex);
  }

  @Override
  public Spliterator spliterator() {
    return this.items.spliterator();
  }

  @Override
  public boolean removeIf(Predicate filter) {
    return this.items.removeIf(filter);
  }

  @Override
  public Stream stream() {
    return this.items.stream();
  }

  @Override
  public Stream parallelStream() {
    return this.items.parallelStream();
  }

  @Override
  public void forEach(Consumer action) {
    this.items.forEach(action);
  }

  /**
   * Compares item by item: the first unequal pair decides, and if one list is a prefix of the
   * other, the shorter comes first. With [1,3] against [1,2,5], the second items give a positive
   * result; [1,2] against [1,2,3] gives -1.
   */
  public int compareItems(final SortableList<T> other) {
    final Iterator<T> oi = other.iterator();
    final Iterator<T> ti = this.iterator();

    for (; ti.hasNext(); ) {
      // This list still has items but other is exhausted, so this one is longer and sorts after.
      if (!oi.hasNext()) return 1;

      final T tItem = ti.next();
      final T oItem = oi.next();
      final int itemDiff = tItem.compareTo(oItem);
      if (itemDiff != 0) return itemDiff;
    }
    if (oi.hasNext()) return -1;

    return 0;
  }

  @Override
  public Object remove(int index) {
    return removeItemAt(index);
  }

  @Override
  public void add(int index, Object element) {
    insertItem(index, (T) element);
  }

  @Override
  public Object set(int index, Object element) {
    return setItem(index, (T) element);
  }

  @Override
  public Object get(int index) {
    return getItem(index);
  }

  @Override
  public boolean add(Object o) {
    return addComparable((T) o);
  }

  /**
   * Casts obj to SortableList, so comparing with any other type throws ClassCastException.
   */
  @Override
  public int compareTo(final Object obj) {
    return this.compareItems((SortableList<T>) obj);
  }
}
