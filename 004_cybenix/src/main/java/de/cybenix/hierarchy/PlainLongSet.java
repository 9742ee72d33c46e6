/*
 * KeyedLongSet backed by a single Set<Long> supplied by the caller; queries and Kryo serialization
 * delegate to it. Iteration goes through an unmodifiable wrapper, while getValues hands back the
 * backing set itself.
 */
package de.cybenix.hierarchy;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.common.collect.Iterators;
import com.google.common.collect.UnmodifiableIterator;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public class PlainLongSet extends KeyedLongSet {

  /**
   * Not copied: changes the caller makes to the passed set show up here.
   */
  private Set<Long> members;

  public PlainLongSet(Collection<String> keys, Set<Long> members) {
    super(keys);
    this.members = members;
  }

  @Override
  public int size() {
    return members.size();
  }

  @Override
  public Set<Long> getValues() {
    // Returns the live backing set, so changes made through it alter this set.
    return members;
  }

  @Override
  public void fillInto(Set<Long> values) {
    unmodifiableIterator().forEachRemaining(values::add);
  }

  @Override
  public boolean isEmpty() {
    return members.isEmpty();
  }

  @Override
  public Iterator<Long> iterator() {
    // The iterator's remove throws UnsupportedOperationException because of the unmodifiable
    // wrapper.
    return unmodifiableIterator();
  }

  public UnmodifiableIterator<Long> unmodifiableIterator() {
    return Iterators.unmodifiableIterator(members.iterator());
  }

  @Override
  public boolean contains(long id) {
    return members.contains(id);
  }

  @Override
  public Object[] toArray() {
    return members.toArray();
  }

  @Override
  public <T> T[] toArray(T[] a) {
    return members.toArray(a);
  }

  @Override
  public boolean containsAll(Collection<?> c) {
    return members.containsAll(c);
  }

  @Override
  public String toString() {
    return members.toString();
  }

  @Override
  public void write(Kryo kryo, Output output) {
    // Only members is serialized; the key is not part of the stream.
    kryo.writeClassAndObject(output, members);
  }

  @Override
  public void read(Kryo kryo, Input input) {
    //noinspection unchecked
    members = (Set<Long>) kryo.readClassAndObject(input);
  }

}
