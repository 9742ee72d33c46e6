/*
 * Extends the RDF class hierarchy with a set of instance ids for each class node, held in nodes,
 * and gives subclasses the shared step that derives those sets. computeBitmaps walks the triples
 * returned by the reasoner. For every subject and object it looks up the classes in the instance
 * index and sets the instance id in each class's bitmap. propagateBitmaps then ORs child bitmaps
 * upward, so a class also covers its subclasses' instances. Subclasses call computeBitmaps from
 * their constructors and turn the result into KeyedLongSet entries, which the lookup methods read,
 * falling back to the shared empty set.
 */
package de.cybenix.hierarchy;

import de.cybenix.build.TripleAccessor;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.dictionary.build.TermDictionary;
import de.cybenix.index2.RepresentativeIndex;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.classhierarchy.RdfClassHierarchy;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.github.jamm.Unmetered;
import org.roaringbitmap.RoaringBitmap;

public abstract class AbstractHierarchy extends RdfClassHierarchy implements Serializable {

  public static final String HIERARCHY_KEY = "rdfClassHierarchyWithInstances";

  protected HierarchyType hierarchyType;

  protected Map<ClassNode, KeyedLongSet> nodes;
  /**
   * Transient, like reasoner, so both are null after Java deserialization and computeBitmaps
   * cannot run on a deserialized hierarchy until they are set again.
   */
  @Unmetered
  protected transient RepresentativeIndex instanceIndex;
  @Unmetered
  protected transient TripleAccessor reasoner;
  /**
   * Working map filled by computeBitmaps; it is replaced on each call and is separate from the
   * like-named field in BitmapSetHierarchy.
   */
  private Map<ClassNode, RoaringBitmap> bitmaps;

  public AbstractHierarchy(
      Set<ClassNode> topNodes,
      Map<Long, ClassNode> nodesById,
      int maxNodeDepth,
      TripleAccessor tripleAccessor,
      RepresentativeIndex instanceIndex) {
    super(topNodes, nodesById, maxNodeDepth);
    this.reasoner = tripleAccessor;
    this.instanceIndex = instanceIndex;
  }

  protected AbstractHierarchy() {
  }

  public Map<ClassNode, KeyedLongSet> getNodes() {
    return nodes;
  }

  public KeyedLongSet getNodeByName(String className, TermDictionary dictionary) {
    return getNodeById(dictionary.getId(className, TripleRole.OBJECT));
  }

  /**
   * An id missing from nodesById yields a null node, and a class with no entry in nodes yields the
   * shared empty set rather than null.
   */
  public KeyedLongSet getNodeById(long classId) {
    ClassNode node = nodesById.get(classId);
    return nodes.getOrDefault(node, EmptyKeyedLongSet.emptyInstance());
  }

  public KeyedLongSet getNode(ClassNode node) {
    return nodes.getOrDefault(node, EmptyKeyedLongSet.emptyInstance());
  }

  protected Map<ClassNode, RoaringBitmap> computeBitmaps(TripleAccessor reasoner) {
    bitmaps = new HashMap<>();
    // Every returned triple contributes both its subject and its object, so an id seen in either
    // position is placed under all classes the instance index lists for it.
    Iterator<IdTriple> iterator = reasoner.matchingTriplesReverse(new IdTriple(0L, 0L, 0L));
    while (iterator.hasNext()) {
      IdTriple triple = iterator.next();
      addToBitmaps(triple.getSubject());
      addToBitmaps(triple.getObject());
    }
    // Propagation must follow the per-instance pass so that parents merge their children's
    // complete bitmaps.
    propagateBitmaps();
    return bitmaps;
  }

  protected void addToBitmaps(long instanceId) {
    Iterator<Long> classes = instanceIndex.getClassesOf(instanceId);
    while (classes.hasNext()) {
      long nextClassId = classes.next();
      ClassNode classNode = nodesById.get(nextClassId);
      // putIfAbsent returns null when it has just inserted the new bitmap, so the stored one is
      // re-read before adding.
      RoaringBitmap bitmap = bitmaps.putIfAbsent(classNode, new RoaringBitmap());
      if (bitmap == null) {
        bitmap = bitmaps.get(classNode);
      }
      // Bitmaps hold ints, so an id beyond the int range makes toIntExact throw
      // ArithmeticException and aborts the build.
      bitmap.add(Math.toIntExact(instanceId));
    }
  }

  protected void propagateBitmaps() {
    // Walks from one level above the deepest down to level 1, so a child at a deeper level is
    // merged before its parent reads it; the deepest level is only read, and level 0 is never
    // visited.
    for (int depth = getHierarchyDepth() - 1; depth > 0; depth--) {
      for (ClassNode node : getNodesBetweenDepths(depth, depth)) {
        Collection<ClassNode> subnodes = node.getSubNodes();
        RoaringBitmap nodeBitmap = bitmaps.getOrDefault(node, new RoaringBitmap());
        for (ClassNode subnode : subnodes) {
          RoaringBitmap subnodeBitmap = bitmaps.getOrDefault(subnode, new RoaringBitmap());
          nodeBitmap.or(subnodeBitmap);
        }
        // Stores the merged bitmap back, which also creates entries for classes that had no direct
        // instances.
        bitmaps.put(node, nodeBitmap);
      }
    }
  }

}
