/*
 * Builds a RoaringLongSet for each class found in the propagated bitmaps and stores it in nodes,
 * keyed by the class's term names. All work happens in the constructor, which must set the
 * reasoner and instance index before buildRoaringNodes calls computeBitmaps. Classes missing from
 * the bitmap map get no entry and read as the shared empty set through the inherited lookups.
 */
package de.cybenix.hierarchy;

import de.cybenix.build.TripleAccessor;
import de.cybenix.index2.RepresentativeIndex;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.a.k.log.LogContext;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RoaringHierarchy extends AbstractHierarchy {

  public RoaringHierarchy(
      TripleAccessor reasoner,
      Set<ClassNode> topNodes,
      Map<Long, ClassNode> nodesById,
      int maxNodeDepth,
      RepresentativeIndex instanceIndex) {
    super(topNodes, nodesById, maxNodeDepth, reasoner, instanceIndex);
    this.nodes = new HashMap<>();
    hierarchyType = HierarchyType.ROARING_BITMAPS;
    this.reasoner = reasoner;
    this.instanceIndex = instanceIndex;
    buildRoaringNodes();
  }

  /**
   * Leaves reasoner, instanceIndex and nodes null, so buildRoaringNodes cannot run on such an
   * instance.
   */
  protected RoaringHierarchy() {
    // default
  }

  protected void buildRoaringNodes() {
    LogContext.current().info("Generating Roaring BitSequence Sets for RDF class instances index...");
    // Each RoaringLongSet takes the bitmap object from computeBitmaps directly, and the inherited
    // bitmaps field still references the same objects.
    for (var entry : computeBitmaps(reasoner).entrySet()) {
      Set<String> instances = HierarchyUtils.getInstanceNames(entry.getKey(), reasoner.getDictionary());
      nodes.put(entry.getKey(), new RoaringLongSet(instances, entry.getValue()));
    }
    LogContext.current().info("Roaring BitSequence Set instance indices successfully generated.");
  }

}
