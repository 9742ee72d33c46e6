/*
 * Presents a list of Long sets as one set without copying them; each query loops or streams over
 * the list, so later changes to the underlying sets show through.
 */
package de.cybenix.hierarchy;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

public class MultiSetLongSet extends KeyedLongSet {

  private List<Set<Long>> sets;

  public MultiSetLongSet(Collection<String> keys, List<Set<Long>> sets) {
    super(keys);
    this.sets = sets;
  }

  @Override
  public int size() {
    // Sums the member sizes, so an id in several sets counts each time: {1, 2} and {2, 3} give 4.
    return sets.isEmpty() ? 0 : sets.stream().map(Set::size).reduce(0, Integer::sum);
  }

  @Override
  public Set<Long> getValues() {
    // Copies into a new UnifiedSet, which drops duplicates, so the same example gives {1, 2, 3}.
    return sets.isEmpty() ? Collections.emptySet() : sets.stream().flatMap(Collection::stream).collect(Collectors.toCollection(UnifiedSet::new));
  }

  @Override
  public void fillInto(Set<Long> values) {
    // Uses the streamed iterator, so duplicates reach values more than once, where a set keeps one
    // copy.
    iterator().forEachRemaining(values::add);
  }

  @Override
  public boolean contains(long id) {
    // Stops at the first set holding the boxed id.
    for (Set<Long> s : sets) {
      if (s.contains(id)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean isEmpty() {
    if (sets.isEmpty()) {
      return true;
    }
    // Returns false at the first non-empty set; a list of only empty sets counts as empty.
    for (Set<Long> s : sets) {
      if (!s.isEmpty()) {
        return false;
      }
    }
    return true;
  }

  @Override
  public Iterator<Long> iterator() {
    // Flattens lazily in list order, so an id held by several sets is yielded once per set.
    return sets.isEmpty() ? Collections.emptyIterator() : sets.stream().flatMap(Collection::stream).iterator();
  }

  @Override
  public void write(Kryo kryo, Output output) {
    // Only the list of sets goes into the stream; the key is neither written nor read.
    kryo.writeClassAndObject(output, sets);
  }

  @Override
  public void read(Kryo kryo, Input input) {
    //noinspection unchecked
    sets = (List<Set<Long>>) kryo.readClassAndObject(input);
  }

}
