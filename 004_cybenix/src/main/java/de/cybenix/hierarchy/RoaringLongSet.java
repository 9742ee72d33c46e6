/*
 * KeyedLongSet over a RoaringBitmap that holds ids as ints and exposes them as Long values. Reads
 * delegate to the bitmap; getValues copies into a compact long set, while iterator and toArray
 * convert each int to Long on the fly. Long queries outside the int range are handled in two ways:
 * contains(long) throws, while contains(Object) answers false. Kryo writes the key before the
 * bitmap, and read restores them in that order.
 */
package de.cybenix.hierarchy;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import de.cybenix.util.CollectionFactory;
import de.cybenix.sharded.ShardedLongSet;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.collections4.IteratorUtils;
import org.roaringbitmap.IntConsumer;
import org.roaringbitmap.RoaringBitmap;

public class RoaringLongSet extends KeyedLongSet {

  private RoaringBitmap bitmap;

  /**
   * Leaves key and bitmap null until read fills them.
   */
  private RoaringLongSet() {
    // default
  }

  public RoaringLongSet(Collection<String> keys, RoaringBitmap bitmap) {
    super(keys);
    this.bitmap = bitmap;
  }

  @Override
  public int size() {
    return bitmap.getCardinality();
  }

  @Override
  public Set<Long> getValues() {
    // Sized to the cardinality up front, then filled with every int widened to long.
    ShardedLongSet values = CollectionFactory.newCompactLongSet(bitmap.getCardinality());
    bitmap.forEach((IntConsumer) val -> values.addLong((long) val));
    return values;
  }

  @Override
  public void fillInto(Set<Long> values) {
    iterator().forEachRemaining(values::add);
  }

  @Override
  public boolean isEmpty() {
    return bitmap.isEmpty();
  }

  @Override
  public Iterator<Long> iterator() {
    // Converts lazily; the bitmap's ints come out in ascending order.
    return IteratorUtils.transformedIterator(this.bitmap.iterator(), val -> Long.valueOf(val));
  }

  @Override
  public boolean contains(long id) {
    // An id beyond the int range makes toIntExact throw ArithmeticException instead of returning
    // false.
    return bitmap.contains(Math.toIntExact(id));
  }

  @Override
  public Object[] toArray() {
    // Elements come out as Long.
    return Arrays.stream(bitmap.toArray()).mapToObj(val -> Long.valueOf(val)).toArray();
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T[] toArray(T[] a) {
    int size = size();
    // Reuses the caller's array when it is big enough, and otherwise allocates one of the same
    // component type with exactly size slots.
    Object[] result = a.length < size ? (Object[]) Array.newInstance(a.getClass().getComponentType(), size) : a;
    Iterator<Integer> iterator = this.bitmap.iterator();
    int i = 0;
    while (iterator.hasNext()) {
      result[i++] = Long.valueOf(iterator.next());
    }
    return (T[]) result;
  }

  @Override
  public boolean containsAll(Collection<?> c) {
    for (Object o : c) {
      // Uses the Object overload, so elements other than Long or Integer count as absent.
      if (!contains(o)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean contains(Object o) {
    if (o instanceof Long) {
      Long l = (Long) o;
      // Rejects Long values that change when narrowed: 4294967301 (2^32 + 5) narrows to 5, so it
      // is reported absent instead of matching 5.
      return l == l.intValue() && bitmap.contains(l.intValue());
    } else if (o instanceof Integer) {
      Integer i = (Integer) o;
      return bitmap.contains(i);
    }
    return false;
  }

  public RoaringBitmap getBitmap() {
    // Returns the live bitmap, so changes made through it alter this set.
    return bitmap;
  }

  @Override
  public String toString() {
    return bitmap.toString();
  }

  @Override
  public void write(Kryo kryo, Output output) {
    // The key is written before the bitmap, matching the order in which read consumes them.
    output.writeString(getKey());
    kryo.writeClassAndObject(output, bitmap);
  }

  @Override
  public void read(Kryo kryo, Input input) {
    key = input.readString();
    bitmap = (RoaringBitmap) kryo.readClassAndObject(input);
  }
}
