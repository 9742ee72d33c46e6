/*
 * KeyedLongSet view over a BitmapSet: size, membership, emptiness, iteration and value copies all
 * delegate to the held sequence. BitmapSetHierarchy creates one per class and stores in nodeClass
 * the superclass whose sequence served as parent. Kryo serialization writes and reads key,
 * nodeClass and sequence in a fixed order.
 */
package de.cybenix.hierarchy;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import de.cybenix.bitset.BitmapSet;
import de.cybenix.classhierarchy.ClassNode;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public class HierarchyNode extends KeyedLongSet {

  /**
   * Holds the superclass chosen by BitmapSetHierarchy as parent, or null for a top-level class,
   * rather than the class this node describes.
   */
  private ClassNode nodeClass;
  private BitmapSet bitSequence;

  /**
   * Leaves key, nodeClass and bitSequence null until read fills them.
   */
  private HierarchyNode() {
    // default
  }

  public HierarchyNode(Collection<String> keys, BitmapSet bitSequence, ClassNode nodeClass) {
    super(keys);
    this.bitSequence = bitSequence;
    this.nodeClass = nodeClass;
  }

  public BitmapSet getBitSequence() {
    return bitSequence;
  }

  /**
   * Replacing the sequence changes every later query result, since nothing is cached.
   */
  public void setBitSequence(BitmapSet bitSequence) {
    this.bitSequence = bitSequence;
  }

  @Override
  public int size() {
    // Narrows the sequence's long size to int.
    return (int) bitSequence.size();
  }

  @Override
  public Set<Long> getValues() {
    return bitSequence.toSet();
  }

  @Override
  public void fillInto(Set<Long> values) {
    // Adds each id one by one through the sequence's iterator, leaving earlier contents of values
    // in place.
    iterator().forEachRemaining(values::add);
  }

  @Override
  public boolean contains(long id) {
    return bitSequence.contains(id);
  }

  @Override
  public boolean isEmpty() {
    return bitSequence.isEmpty();
  }

  @Override
  public Iterator<Long> iterator() {
    return bitSequence.iterator();
  }

  public ClassNode getNodeClass() {
    return this.nodeClass;
  }

  /**
   * Writes the key, nodeClass and then bitSequence; read must consume them in the same order.
   */
  public void write(Kryo kryo, Output output) {
    output.writeString(getKey());
    kryo.writeClassAndObject(output, nodeClass);
    kryo.writeClassAndObject(output, bitSequence);
  }

  public void read(Kryo kryo, Input input) {
    // Assigns the inherited key field directly, since KeyedLongSet builds it only in its
    // constructor.
    key = input.readString();
    nodeClass = (ClassNode) kryo.readClassAndObject(input);
    bitSequence = (BitmapSet) kryo.readClassAndObject(input);
  }

}
