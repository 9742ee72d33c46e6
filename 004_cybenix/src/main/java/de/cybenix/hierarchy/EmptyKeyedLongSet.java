/*
 * Null-object KeyedLongSet whose every query answers as an empty set and whose Kryo methods read
 * and write nothing; the hierarchies return its shared instance for classes without an entry.
 */
package de.cybenix.hierarchy;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public class EmptyKeyedLongSet extends KeyedLongSet {

  /**
   * Shared instance returned by emptyInstance; the public constructor can still make further,
   * separate instances.
   */
  private static final EmptyKeyedLongSet EMPTY = new EmptyKeyedLongSet(Set.of());

  public EmptyKeyedLongSet(Collection<String> keySets) {
    super(keySets);
  }

  public static EmptyKeyedLongSet emptyInstance() {
    return EMPTY;
  }

  @Override
  public int size() {
    return 0;
  }

  @Override
  public Set<Long> getValues() {
    return Collections.emptySet();
  }

  @Override
  public void fillInto(Set<Long> values) {
    // empty set: nothing to add
  }

  @Override
  public boolean isEmpty() {
    return true;
  }

  @Override
  public Iterator<Long> iterator() {
    return Collections.emptyIterator();
  }

  @Override
  public boolean contains(long id) {
    return false;
  }

  @Override
  public Object[] toArray() {
    return new Object[0];
  }

  @Override
  public <T> T[] toArray(T[] a) {
    // Returns the given array untouched, since there are no elements to copy into it.
    return a;
  }

  @Override
  public boolean containsAll(Collection<?> c) {
    // True only for an empty argument, since no element can be contained.
    return c.isEmpty();
  }

  @Override
  public void write(Kryo kryo, Output output) {
    // empty set: no state to write
  }

  @Override
  public void read(Kryo kryo, Input input) {
    // empty set: no state to read
  }
}
