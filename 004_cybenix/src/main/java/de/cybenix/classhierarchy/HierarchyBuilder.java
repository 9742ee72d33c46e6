package de.cybenix.classhierarchy;

import de.cybenix.build.PreprocessingStep;
import de.cybenix.build.TripleAccessor;
import de.cybenix.build.TripleStore;
import de.cybenix.dictionary.build.TermDictionary;
import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.hierarchy.BitmapSetHierarchy;
import de.cybenix.hierarchy.HierarchyType;
import de.cybenix.hierarchy.RoaringHierarchy;
import de.cybenix.index2.RepresentativeIndex;
import de.cybenix.index2.RepresentativeIndexBuilder;
import de.cybenix.a.k.log.LogContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiFunction;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

/**
 * Builds the class hierarchy from the subclass pairs of the graph index and caches it. The
 * representative index and the bitmap hierarchies are derived from it.
 */
public class HierarchyBuilder extends GraphReducer<ClassNode> {

  private final TripleAccessor graphSource;

  private final AtomicLong nextNodeId = new AtomicLong(1);

  private TermDictionary dictionary;
  private Set<PreprocessingStep> preprocessingSteps = Set.of();

  /**
   * A pair for which this returns true is skipped, and the default skips none.
   */
  private BiFunction<Long, Long, Boolean> subclassPredicate = (s, o) -> false;

  private int hierarchyDepth;
  /** Ancestor nodes of this hierarchy, have no parents themselves. */
  private Set<ClassNode> rootNodes;

  /** Nodes indexed by the ids of their classes. */
  private Map<Long, ClassNode> nodesById;

  private RepresentativeIndex representativeIndex = null;

  private RdfClassHierarchy cachedHierarchy = null;

  /**
   * Constructs a HierarchyBuilder for a {@link TripleAccessor}.
   *
   * @param graphSource underlying graph instance
   */
  public HierarchyBuilder(TripleAccessor graphSource) {
    this.graphSource = graphSource;
    dictionary = graphSource.getDictionary();
  }

  /**
   * Constructs a HierarchyBuilder for a {@link TripleAccessor}.
   *
   * @param graphSource underlying graph instance
   * @param subclassPredicate decides whether a subclass relation is skipped
   */
  public HierarchyBuilder(
      TripleAccessor graphSource,
      Set<PreprocessingStep> preprocessingSteps,
      BiFunction<Long, Long, Boolean> subclassPredicate) {
    this.graphSource = graphSource;
    dictionary = graphSource.getDictionary();
    this.preprocessingSteps = preprocessingSteps;
    this.subclassPredicate = subclassPredicate;
  }

  /**
   * Constructs a HierarchyBuilder for the underlying {@link TripleAccessor} that reuses an
   * existing class hierarchy.
   *
   * @param graphSource underlying graph instance
   * @param hierarchy reused instance of {@link RdfClassHierarchy} for this class hierarchy
   */
  public HierarchyBuilder(TripleAccessor graphSource, RdfClassHierarchy hierarchy) {
    // Dictionary, ignored labels and subclass predicate keep their defaults here. generate never
    // runs because the hierarchy is already cached.
    this.graphSource = graphSource;
    this.cachedHierarchy = hierarchy;
    this.rootNodes = hierarchy.rootNodes;
    this.nodesById = cachedHierarchy.getNodesById();
    this.hierarchyDepth = cachedHierarchy.getHierarchyDepth();
  }

  /**
   * Builds the class hierarchy of the underlying graph from its subclass relations.
   *
   * @return {@link RdfClassHierarchy} instance containing all classes
   */
  public RdfClassHierarchy buildHierarchy() {
    if (cachedHierarchy == null) {
      generate();
    }
    // Each call wraps the same root set and node map in a new instance, which rebuilds its derived
    // indexes.
    return new RdfClassHierarchy(rootNodes, nodesById, hierarchyDepth);
  }

  /* Builds the representative index once and caches it. */
  public RepresentativeIndex buildRepresentativeIndex(ClassHierarchy propertyHierarchy, String rootClassIri) {
    // Do not build store twice
    if (representativeIndex == null) {
      // Cached on the first call, and later calls return it whatever propertyHierarchy and rootClassIri they
      // pass. The cast needs graphSource to be a TripleStore.
      representativeIndex =
          new RepresentativeIndexBuilder(
                  (TripleStore) graphSource,
                  buildHierarchy(),
                  propertyHierarchy,
                  rootClassIri,
                  preprocessingSteps)
              .build();
    }
    return representativeIndex;
  }

  // Generates the hierarchy if needed and returns it in the requested representation
  public AbstractHierarchy createHierarchy(
      HierarchyType hierarchyType, ClassHierarchy propertyHierarchy, String rootClassIri) {
    if (cachedHierarchy == null) {
      generate();
    }
    // Shares the cache with buildRepresentativeIndex, so whichever runs first fixes the index for
    // both.
    if (representativeIndex == null) {
      representativeIndex =
          new RepresentativeIndexBuilder(
                  (TripleStore) graphSource,
                  cachedHierarchy,
                  propertyHierarchy,
                  rootClassIri,
                  preprocessingSteps)
              .build();
    }
    switch (hierarchyType) {
      case BITMAP_SET_TREE:
        return new BitmapSetHierarchy(
            graphSource, rootNodes, nodesById, hierarchyDepth, representativeIndex);
      case ROARING_BITMAPS:
        return new RoaringHierarchy(
            graphSource, rootNodes, nodesById, hierarchyDepth, representativeIndex);
      default:
        throw new IllegalArgumentException();
    }
  }

  /**
   * Order matters. Roots are needed before the transitive reduction, and since that changes super
   * links, they are relinked from the roots and the roots recomputed before renumbering.
   */
  private void generate() {
    nextNodeId.set(1);

    // Build a hierarchy with all collapsed nodes
    collectSubclassLinks();

    // and then reduce it
    reduce(nodesById);
    // Compute roots to start with the most general classes.
    computeRootNodes(nodesById.values());
    // Then eliminate transitive subclassOf edges
    transitiveReduction(nodesById);
    // Compute the roots again since ancestors changed
    resetParents();
    computeRootNodes(nodesById.values());

    // Collect the roots with their ancestors to assign new ids to them
    Set<ClassNode> ancestors = new UnifiedSet<>();
    AtomicLong newId = new AtomicLong(1);
    for (ClassNode root : rootNodes) {
      root.streamAncestorsAndSelf().forEach(ancestors::add);
    }
    // Do set the newly allocated ids
    List<ClassNode> newAncestors = new ArrayList<>(ancestors);
    // Node ids restart at 1 and run consecutively over the nodes collected from the roots.
    // nodesByAlias is keyed by these new ids.
    newAncestors.forEach(ancestor -> ancestor.setId(newId.getAndIncrement()));
    // Compute the roots again since ancestors changed
    computeRootNodes(nodesById.values());
    resetParents();

    // Store the hierarchy depth
    hierarchyDepth = maxDepth(rootNodes);

    LogContext.current().log("RDF class hierarchy successfully generated.");
    cachedHierarchy = new RdfClassHierarchy(rootNodes, nodesById, hierarchyDepth);
  }

  // Compute roots: parents without ancestors
  private void computeRootNodes(Collection<ClassNode> nodes) {
    // A root is any node that is no other node's sub node. Example: A over B over C gives {A}.
    rootNodes = new UnifiedSet<>(nodes);
    for (ClassNode node : nodes) {
      // Remove the non-roots from the set
      rootNodes.removeAll(node.getSubNodes());
    }
  }

  // * Remove all ancestor relations from nodes
  private void resetParents() {
    // Clears the super links of every node; they are then relinked starting from the roots only.
    for (ClassNode node : nodesById.values()) {
      node.getSuperNodes().clear();
    }
    // * Relink the subNodes of the parent and add parents to the subnodes
    for (ClassNode root : rootNodes) {
      root.linkAncestors();
    }
  }

  private void collectSubclassLinks() {
    LogContext.current().log("Generating RDF Class hierarchy...");
    nodesById = new HashMap<>();

    // Accumulate the class graph
    graphSource
        .getIndex()
        .forEachSubclassPair(
            (s, o) -> {
              // Skip relations accepted by the predicate
              if (subclassPredicate.apply(s, o)) {
                return;
              }
              // Equivalent classes become one node instead of a sub-node link.
              if (graphSource.getIndex().isEquivalence(s, o)) {
                mergeEquivalentNodes(s, o);
              } else {
                // s is assumed to be a subclass of o.
                ClassNode sClassNode = getOrCreateNode(s);
                ClassNode oClassNode = getOrCreateNode(o);
                // The subNodes of the parent object are populated with subject nodes.
                oClassNode.getSubNodes().add(sClassNode);
                // Conversely, the ancestors of the sClassNode contain oClassNode
                sClassNode.getSuperNodes().add(oClassNode);
              }
            });
    computeRootNodes(nodesById.values());
  }

  /** Merge the nodes of two equivalent nodes into one. */
  private void mergeEquivalentNodes(long a, long b) {
    ClassNode aClassNode = nodesById.get(a);
    ClassNode bClassNode = nodesById.get(b);
    ClassNode classNode = null;
    // Neither id indexed creates a node, both indexed folds b's node into a's, and one indexed
    // reuses that node.
    if(aClassNode == null && bClassNode == null) {
      // If both nodes are not indexed yet, create a new one from the first id
      classNode = new ClassNode(a);
    } else if(aClassNode != null && bClassNode != null) {
      // If both nodes already exist, merge them into the first one
      classNode = aClassNode;
      classNode.setEquivalents(UnifiedSet.newSetWith(bClassNode));
    } else if(aClassNode != null) {
      // If a node already exists, take it and add the set of b
      classNode = aClassNode;
    } else if (bClassNode != null) {
      classNode = bClassNode;
    }
    // Index both ids with the resulting traversal node
    Set<Long> ids = classNode.getIds();
    ids.add(a);
    ids.add(b);
    // Reindexes every id of the merged node, so ids that pointed to the absorbed node now point
    // here.
    for (long id : ids) {
      nodesById.put(id, classNode);
    }
  }

  private ClassNode getOrCreateNode(long id) {
    ClassNode node = nodesById.get(id);
    if (node == null) {
      node = new ClassNode(id);
      nodesById.put(id, node);
    }
    return node;
  }
}
