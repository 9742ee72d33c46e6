package de.cybenix.classhierarchy;

import de.cybenix.dictionary.build.TermDictionary;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.serialization.kryo.KryoFileIO;
import de.cybenix.serialization.kryo.KryoRegistrar;

import java.io.Serializable;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

/**
 * The RDF Class hierarchy stores the root nodes of the class hierarchy, the nodes indexed by the
 * ids of their classes and the maximum hierarchy depth.
 */
public class RdfClassHierarchy extends EmptyMarker implements Serializable {

  public static final String RDF_CLASS_HIERARCHY_NAME = "rdfClassHierarchy";

  protected int hierarchyDepth;

  protected Set<ClassNode> rootNodes;

  /** Nodes indexed by the ids of their classes. */
  protected Map<Long, ClassNode> nodesById;

  /** Nodes indexed by their generated node id. */
  protected Map<Long, ClassNode> nodesByAlias;

  /** Collects for each class id the ids of its node and of all descendant nodes. */
  protected Map<Long, Set<Long>> descendantIds;

  /**
   * Both derived indexes are built once here from the given maps, and later changes to nodesById
   * are not reflected in them.
   */
  public RdfClassHierarchy(
      Set<ClassNode> rootNodes, Map<Long, ClassNode> nodesById, int hierarchyDepth) {
    super();
    this.rootNodes = rootNodes;
    this.nodesById = nodesById;
    this.hierarchyDepth = hierarchyDepth;
    buildNodesByAlias();
    buildDescendantIds();
  }

  /**
   * Builds no derived indexes and leaves all fields unset.
   */
  protected RdfClassHierarchy() {
    super();
  }

  public static String toStringWith(RdfClassHierarchy hierarchy, TermDictionary dictionary) {
    Set<ClassNode> rootNodes = hierarchy.getRootNodes();
    StringBuilder builder = new StringBuilder();
    for (ClassNode root : rootNodes) {
      builder.append(root.toTree(dictionary));
    }
    return builder.toString();
  }

  /**
   * Maps each class id to the ids of its node and of all descendants. Example: node {1, 2} with
   * sub node {3} gives 1 and 2 -> {1, 2, 3}, and 3 -> {3}.
   */
  private void buildDescendantIds() {
    descendantIds = new HashMap<>(nodesById.keySet().size());
    for (long id : nodesById.keySet()) {
      Set<Long> ids = new UnifiedSet<>();
      ids.addAll(
          nodesById
              .get(id)
              .streamDescendantsAndSelf()
              .map(HierarchyNode::getIds)
              .flatMap(Collection::stream)
              .collect(Collectors.toCollection(ArrayList::new)));
      descendantIds.put(id, Collections.unmodifiableSet(ids));
    }
  }

  protected void buildNodesByAlias() {
    nodesByAlias = new HashMap<>();
    // A node with several class ids is stored once, so getNodeAliasCount is at most getNodeCount.
    for (ClassNode node : nodesById.values()) {
      // Each node is indexed by its generated id.
      nodesByAlias.put(node.getId(), node);
    }
  }

  public Set<String> getNodeNamesBetweenDepths(TermDictionary dictionary, int minDepth, int maxDepth) {
    return getNodesBetweenDepths(minDepth, maxDepth).stream()
        .map(ClassNode::getIds)
        .flatMap(Collection::stream)
        .map(id -> dictionary.getTerm(id, TripleRole.OBJECT).toString())
        .collect(Collectors.toCollection(UnifiedSet::new));
  }

  /**
   * Depths count from 1 at the roots, and both bounds must lie in 1..getHierarchyDepth(). A
   * minDepth above maxDepth yields an empty set.
   */
  public Set<ClassNode> getNodesBetweenDepths(int minDepth, int maxDepth) {
    // Check arguments
    if (maxDepth <= 0 || maxDepth > getHierarchyDepth()) {
      throw new IllegalArgumentException("Maximum depth of the RDF class hierarchy is out of bounds.");
    }
    if (minDepth <= 0 || minDepth > getHierarchyDepth()) {
      throw new IllegalArgumentException("Minimum depth of the RDF class hierarchy is out of bounds.");
    }
    // Collect classes with depth.
    Set<ClassNode> result = new UnifiedSet<>();
    for (ClassNode root : rootNodes) {
      Set<ClassNode> collected = new UnifiedSet<>();
      result.addAll(collectNodesAtDepths(1, minDepth, maxDepth, root, collected));
    }
    return result;
  }

  public Set<Long> getIdsBetweenDepths(int minDepth, int maxDepth) {
    return getNodesBetweenDepths(minDepth, maxDepth).stream()
        .map(ClassNode::getIds)
        .flatMap(Collection::stream)
        .collect(Collectors.toCollection(UnifiedSet::new));
  }

  /**
   * Adds to and returns result. A node reachable along several paths is visited once per path.
   */
  private Set<ClassNode> collectNodesAtDepths(
      int depth, int minDepth, int maxDepth, ClassNode currentNode, Set<ClassNode> result) {
    if (depth >= minDepth && depth <= maxDepth) {
      result.add(currentNode);
    }
    // Do not go further down if we reached the max depth.
    if (depth == maxDepth) {
      return result;
    }
    // Stop if the current node has no sub node set
    final Set<ClassNode> subNodes = currentNode.getSubNodes();
    if (subNodes == null) {
      return result;
    }
    // The current node is not a leaf, collect nodes from the subNodes.
    for (ClassNode subNode : subNodes) {
      collectNodesAtDepths(depth + 1, minDepth, maxDepth, subNode, result);
    }
    return result;
  }

  /**
   * A single id returns the stored unmodifiable set, or null if the id is unknown. Several ids
   * give a new set, to which unknown ids add nothing.
   */
  public Set<Long> getDescendantIdsOf(Collection<Long> ids) {
    if (ids.size() == 1) {
      return getDescendantIds(ids.iterator().next());
    }
    Set<Long> result = new UnifiedSet<>();
    for (Long id : ids) {
      result.addAll(descendantIds.getOrDefault(id, Collections.emptySet()));
    }
    return result;
  }

  public Set<Long> getDescendantIds(long id) {
    return descendantIds.get(id);
  }

  /**
   * Walks upward and adds the ids of the given nodes and of all their ancestors to result.
   */
  protected Set<Long> collectIds(Set<ClassNode> currentNodes, Set<Long> result) {
    for (ClassNode currentNode : currentNodes) {
      final Set<Long> ids = currentNode.getIds();
      result.addAll(ids);
      final Set<? extends HierarchyNode> superNodes = currentNode.getSuperNodes();
      if (superNodes == null) {
        continue;
      }
      collectIds(currentNode.getSuperNodes(), result);
    }
    return result;
  }

  /**
   * The ids of the nodes of the given class ids and of all their ancestors. Unknown ids add
   * nothing.
   */
  public Set<Long> expandClasses(Collection<Long> classIds) {
    Set<ClassNode> nodes = new UnifiedSet<>();
    for (Long classId : classIds) {
      ClassNode node = nodesById.get(classId);
      if (node != null) {
        nodes.add(node);
      }
    }
    return collectIds(nodes, new UnifiedSet<>());
  }

  public Set<Long> getAllIds() {
    return new UnifiedSet<>(nodesById.keySet());
  }

  public int getNodeAliasCount() {
    return nodesByAlias.size();
  }

  public int getNodeCount() {
    return nodesById.size();
  }

  public Set<String> getNodeNames(TermDictionary dictionary) {
    return nodesById.keySet().stream()
        .map(id -> dictionary.getTerm(id, TripleRole.OBJECT).toString())
        .collect(Collectors.toCollection(UnifiedSet::new));
  }

  public int getHierarchyDepth() {
    return hierarchyDepth;
  }

  public Set<ClassNode> getRootNodes() {
    return rootNodes;
  }

  public Map<Long, ClassNode> getNodesById() {
    return nodesById;
  }

  /**
   * For each upward path of class1, takes the node closest to class1 that lies on any path of
   * class2. Equal arguments give that node, and if class2 is an ancestor of class1, class2 is
   * included.
   */
  public Set<ClassNode> commonNodes(ClassNode class1, ClassNode class2) {
    // Get the paths of both nodes
    Set<List<ClassNode>> paths1 = getPaths(class1);
    Set<List<ClassNode>> paths2 = getPaths(class2);
    // Unroll the node collections
    Set<ClassNode> nodes2 = new UnifiedSet<>();
    for (List<ClassNode> nodes : paths2) {
      nodes2.addAll(nodes);
    }

    // Collect all nodes of the first paths that appear in the second
    Set<ClassNode> result = new UnifiedSet<>();
    for (List<ClassNode> nodes : paths1) {
      for (ClassNode node : nodes) {
        if (nodes2.contains(node)) {
          result.add(node);
          // Stop if a node was found
          break;
        }
      }
    }
    return result;
  }

  /**
   * Example: C with root parents A and B gives {[C, A], [C, B]}. A node without parents gives one
   * single-node path.
   */
  protected Set<List<ClassNode>> getPaths(ClassNode root) {
    // A node may have zero, one or several parent nodes.
    // Each path from the node up to a node without parents is collected
    // as a list of its nodes in their order.
    Set<List<ClassNode>> result = new UnifiedSet<>();
    List<ClassNode> currentNodes = new ArrayList<>();
    currentNodes.add(root);
    for (ClassNode next : root.getSuperNodes()) {
      for (List<ClassNode> nextNodes : getPaths(next)) {
        ArrayList<ClassNode> column = new ArrayList<>(currentNodes);
        column.addAll(nextNodes);
        result.add(column);
      }
    }
    if (result.isEmpty()) {
      // if we do not have nodes yet, we have just a single row.
      result.add(currentNodes);
    }
    return result;
  }

  public Map<Long, ClassNode> getNodesByAlias() {
    return nodesByAlias;
  }

  public void save(Path path) {
    KryoFileIO.writeOne(KryoRegistrar.createKryo(), path, this);
  }

  /**
   * superNodes is transient, so it is not written and load rebuilds it. Roots get an immutable
   * empty set, so they cannot gain super nodes later.
   */
  public static RdfClassHierarchy load(Path path) {
    RdfClassHierarchy hierarchy =
        (RdfClassHierarchy) KryoFileIO.readOne(KryoRegistrar.createKryo(), path);
    // Roots get an empty set of super nodes, then the super node links are rebuilt from them.
    for (ClassNode root : hierarchy.getRootNodes()) {
      root.setChildren(Collections.emptySet());
      root.linkAncestors();
    }
    return hierarchy;
  }

  public Collection<ClassNode> getClassNodes() {
    // Taken from nodesByAlias, so each node appears once even when it has several class ids.
    return nodesByAlias.values();
  }

  public String renderRoots(TermDictionary dictionary) {
    StringBuilder sb = new StringBuilder();
    for (ClassNode root : rootNodes) {
      sb.append(root.toTree(dictionary));
    }
    return sb.toString();
  }
}
