/*
 * Builds a HierarchyNode for every class, whose BitmapSet holds the instance ids of that class and
 * its subclasses. The constructor computes the propagated bitmaps once, then visits levels from
 * the top down. Each node with superclasses encodes its bitmap relative to the smallest built
 * superclass sequence, building a missing superclass first by recursion. createSequence chooses
 * per node between a SubBitmapSet tied to that parent and a standalone MappedBitmapSet, depending
 * on how spread out the ids are. getBitSequence reads the finished nodes and answers an empty
 * sequence for unknown classes.
 */
package de.cybenix.hierarchy;

import de.cybenix.build.TripleAccessor;
import de.cybenix.bitset.BitmapSet;
import de.cybenix.bitset.MappedBitmapSet;
import de.cybenix.bitset.SubBitmapSet;
import de.cybenix.index2.RepresentativeIndex;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.a.k.log.LogContext;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.roaringbitmap.IntConsumer;
import org.roaringbitmap.RoaringBitmap;

public class BitmapSetHierarchy extends AbstractHierarchy {

  /**
   * Holds the map returned by computeBitmaps for buildNode; transient, so it is null after Java
   * deserialization.
   */
  private transient Map<ClassNode, RoaringBitmap> bitmaps;

  private BitmapSetHierarchy() {
  }

  public BitmapSetHierarchy(
      TripleAccessor reasoner,
      Set<ClassNode> topNodes,
      Map<Long, ClassNode> nodesById,
      int maxNodeDepth,
      RepresentativeIndex instanceIndex) {
    super(topNodes, nodesById, maxNodeDepth, reasoner, instanceIndex);
    this.nodes = new HashMap<>();
    hierarchyType = HierarchyType.BITMAP_SET_TREE;
    // Building runs inside the constructor, so nodes has to be created before this call.
    build(reasoner);
  }

  private void build(TripleAccessor reasoner) {
    bitmaps = computeBitmaps(reasoner);
    LogContext.current().info("Generating BitSequence Set hierarchy for all RDF classes...");
    // Visiting shallower levels first lets buildNode find many superclass nodes already built; any
    // still missing are built by recursion.
    for (int depth = 1; depth <= getHierarchyDepth(); depth++) {
      for (ClassNode node : getNodesBetweenDepths(depth, depth)) {
        buildNode(node);
      }
    }
    LogContext.current().info("BitSequence Set hierarchy successfully generated.");
  }

  private void buildNode(ClassNode node) {
    RoaringBitmap nodeBitmap = bitmaps.getOrDefault(node, new RoaringBitmap());
    ClassNode supernode = null;
    BitmapSet nodeSequence;
    // A class without superclasses gets a standalone sequence sized by its own first-to-last id
    // range.
    if (node.getSuperNodes().isEmpty()) {
      nodeSequence = createSequence(nodeBitmap);
    } else {
      BitmapSet seq = null;
      HierarchyNode snode;
      // use the smallest super node sequence as parent
      for (ClassNode supernodeCandidate : node.getSuperNodes()) {
        snode = (HierarchyNode) nodes.get(supernodeCandidate);
        if (snode == null) {
          buildNode(supernodeCandidate);
          snode = (HierarchyNode) nodes.getOrDefault(supernodeCandidate, EmptyKeyedLongSet.emptyInstance());
        }
        // Keeps the superclass with the fewest ids, and on a tie the first one iterated stays;
        // superclasses of sizes 500 and 80 pick the 80-element sequence.
        if (seq == null || snode.size() < seq.size()) {
          seq = snode.getBitSequence();
          supernode = supernodeCandidate;
        }
      }
      nodeSequence = createSequence(nodeBitmap, seq);
    }
    // The node key comes from the class's own term names, not from its instances.
    Set<String> instances = HierarchyUtils.getInstanceNames(node, reasoner.getDictionary());
    // The chosen superclass is recorded as the node's nodeClass; top-level classes record null.
    nodes.put(node, new HierarchyNode(instances, nodeSequence, supernode));
  }

  public BitmapSet getBitSequenceById(long classId) {
    return getBitSequence(nodesById.get(classId));
  }

  public BitmapSet getBitSequence(ClassNode node) {
    HierarchyNode hierarchyNode = (HierarchyNode) nodes.get(node);
    // An unknown class yields a new empty SubBitmapSet, not null.
    return hierarchyNode == null ? createSequence(new RoaringBitmap()) : hierarchyNode.getBitSequence();
  }

  private BitmapSet createSequence(RoaringBitmap bitmap) {
    // The range is last id minus first id, taken from the iterator's first value and from select
    // at the last rank; for ids {5, 9, 20} it is 20 - 5 = 15, and an empty bitmap gives 0.
    long rangeStart = bitmap.getCardinality() == 0 ? 0 : bitmap.iterator().next();
    long rangeEnd = bitmap.getCardinality() == 0 ? 0 : bitmap.select(bitmap.getCardinality() - 1);
    return createSequence(bitmap, rangeEnd - rangeStart, null);
  }

  private BitmapSet createSequence(RoaringBitmap bitmap, BitmapSet seq) {
    if (seq == null) {
      return createSequence(bitmap);
    }
    long start = bitmap.getCardinality() == 0 ? 0 : bitmap.iterator().next();
    long end = bitmap.getCardinality() == 0 ? 0 : bitmap.select(bitmap.getCardinality() - 1);
    long length;
    // Measures the node's span in the parent's coordinates by subtracting the parent positions of
    // its first and last id, passed through rank when the parent is a SubBitmapSet.
    if (seq instanceof SubBitmapSet) {
      long startIndex = ((SubBitmapSet) seq).rank(seq.indexOf(start));
      long endIndex = ((SubBitmapSet) seq).rank(seq.indexOf(end));
      length = endIndex - startIndex;
    } else {
      length = seq.indexOf(end) - seq.indexOf(start);
    }
    return createSequence(bitmap, length, seq);
  }

  private BitmapSet createSequence(RoaringBitmap bitmap, long rangeSize, BitmapSet parentSequence) {
    Set<Long> trueValues = new UnifiedSet<>();
    bitmap.forEach((IntConsumer) value -> trueValues.add((long) value));
    // An empty bitmap always becomes a parentless empty SubBitmapSet, skipping the density test.
    if (bitmap.getCardinality() == 0) {
      return new SubBitmapSet(trueValues);
    }
    // sparse ranges are stored as a mapped set instead of a sub sequence
    if ((rangeSize * 0.171875) > bitmap.getCardinality() * 27) {
      return new MappedBitmapSet(trueValues);
    }
    // Otherwise the ids are stored relative to parentSequence, which is null for top-level
    // classes.
    return new SubBitmapSet(trueValues, parentSequence);
  }

}
