package de.cybenix.classhierarchy;

import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.dictionary.build.TermDictionary;
import de.cybenix.rdf.PropertyDirection;
import de.cybenix.serialization.kryo.KryoFileIO;
import de.cybenix.serialization.kryo.KryoRegistrar;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.io.Serializable;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

/**
 * Manages all data of the {@link HierarchyNode}s
 * and implements access to them.
 *
 */
public class ClassHierarchy extends EmptyMarker implements Serializable {

  public static final String PROPERTY_HIERARCHY_NAME = "propertyHierarchy";

  private int hierarchyDepth;

  private Set<PropertyNode> roots;

  /**
   * Nodes of the property hierarchy.
   */
  private Map<Long, PropertyNode> nodes;

  /**
   * Set of all nodes of this property hierarchy.
   */
  private Set<PropertyNode> allNodes;

  /**
   * Map of all nodes of this property hierarchy.
   */
  private Map<Long, PropertyNode> allNodeMap;

  /**
   * Mapping of a property id to its inverse id.
   */
  private Map<Long, Long> inverseMap;

  /**
   * A set of <b>all</b> non-inverse node ids.
   */
  private Set<Long> nonInverseNodeIds;

  /**
   * A set of <b>all</b> inverse node ids.
   */
  private Set<Long> inverseNodeIds;

  /**
   * Map of all property labels to their nodes in the hierarchy.
   */
  private Map<String, PropertyNode> nodesByName;

  /**
   * Serialized with its caches. Only its transient node maps need restoring after load.
   */
  private HierarchyClosure closure;

  /**
   * Constructor for deserialization.
   */
  private ClassHierarchy() {
    super();
  }

  /**
   * Creates a new instance of this class.
   *
   * @param roots             root nodes of this property hierarchy
   * @param nodes             nodes of this property hierarchy, must not be null
   * @param hierarchyDepth    depth of this class hierarchy
   */
  public ClassHierarchy(Set<PropertyNode> roots,
                        Map<Long, PropertyNode> nodes,
                        int hierarchyDepth) {
    super();
    this.roots = roots;
    this.nodes = nodes;
    this.hierarchyDepth = hierarchyDepth;
    this.init();
  }

  /**
   * Roots get an empty children set before linkAncestors is called on each of them. The closure's
   * transient maps are then pointed at this instance's deserialized maps.
   */
  public static ClassHierarchy load(Path path) {
    ClassHierarchy hierarchy = (ClassHierarchy) KryoFileIO.readOne(KryoRegistrar.createKryo(), path);
    // transient fields that need explicit setting after deserialization
    Set<PropertyNode> roots = hierarchy.getRootNodes();
    for (PropertyNode root : roots) {
      root.setChildren(Collections.emptySet());
      root.linkAncestors();
    }
    hierarchy.closure.allNodes = hierarchy.allNodeMap;
    hierarchy.closure.nodes = hierarchy.nodes;
    return hierarchy;
  }

  /**
   * allNodeMap only contains nodes reached by streaming from the roots, not the entries of the
   * nodes map. For a duplicate id, the last node streamed is kept.
   */
  protected void init() {
    // build the map of all nodes contained in this property hierarchy
    this.allNodeMap = new HashMap<>();
    for (var root : this.roots) {
      root.streamAncestorsAndSelf().forEach((ancestor) -> {
        allNodeMap.put(ancestor.getId(), ancestor);
      });
    }
    // build the inverse property map
    this.inverseMap = new HashMap<>(this.allNodeMap.size());
    for (var node : this.allNodeMap.values()) {
      node.getInverse().ifPresent((inv) -> inverseMap.put(node.getId(), inv.getId()));
    }
    this.inverseMap = Collections.unmodifiableMap(this.inverseMap);
    // Nodes of any other PropertyDirection, such as UNKNOWN, land in neither id set.
    this.nonInverseNodeIds = this.allNodeMap.values().stream().filter((x) -> x.getType().equals(PropertyDirection.NON_INVERSE)).map(HierarchyNode::getId).collect(Collectors.toCollection(UnifiedSet::new));
    this.inverseNodeIds = this.allNodeMap.values().stream().filter((x) -> x.getType().equals(PropertyDirection.INVERSE)).map(HierarchyNode::getId).collect(Collectors.toCollection(UnifiedSet::new));
    // set of all nodes in this property hierarchy
    this.allNodes = new UnifiedSet<>();
    this.roots.forEach((root) -> {
      root.streamAncestorsAndSelf().forEach(allNodes::add);
    });
    // map of all labels to their nodes
    this.nodesByName = new HashMap<>(this.nodes.size());
    for (var node : this.allNodes) {
      for (var name : node.getLabelNames()) {
        this.nodesByName.put(name, node);
      }
    }
    // build closure
    this.closure = new ClosureBuilder(this.nodes, this.allNodeMap).build();
  }

  public String render(TermDictionary dict) {
    StringBuilder sb = new StringBuilder();
    for (var node : this.roots) {
      sb.append(node.toTree(dict));
    }
    return sb.toString();
  }

  public String describe(CompactDictionary dict) {
    StringBuilder sb = new StringBuilder();

    Iterator<PropertyNode> it = this.allNodes.iterator();
   sb.append("=====================================================");
   sb.append("\n");
    it.forEachRemaining((node) -> {
      sb.append("Node ID: ").append(node.getId());
      sb.append("\n");
      sb.append("IRIs: ").append(node.getIds().stream().map(dict::getObjectString).collect(Collectors.toSet()));
      sb.append("\n");
      node.getInverse().ifPresent((inv) -> {
        sb.append("Inverse Node: ").append(inv.getFirstLabel());
      });
      sb.append("\n");
      sb.append("Domain IRIs: ").append(node.getIncomingIds().stream().map(dict::getObjectString).collect(Collectors.toSet()));
      sb.append("\n");
      sb.append("Range IRIs: ").append(node.getOutgoingIds().stream().map(dict::getObjectString).collect(Collectors.toSet()));
      sb.append("\n");
      sb.append("=====================================================");
      sb.append("\n");
    });

    return sb.toString();
  }

  public void save(final Path path) {
    KryoFileIO.writeOne(KryoRegistrar.createKryo(), path, this);
  }

  /**
   * Get the depth of the class hierarchy.
   *
   * @return int
   */
  public int getHierarchyDepth() {
    return this.hierarchyDepth;
  }

  /**
   * Gets the root nodes of this property hierarchy.
   *
   * @return Set<PropertyNode>
   */
  public Set<PropertyNode> getRootNodes() {
    return roots;
  }

  /**
   * Gets the property hierarchy nodes as a mapping from id to node.
   *
   * @return Map<Long, PropertyNode>
   */
  public Map<Long, PropertyNode> getNodeMap() {
    return nodes;
  }

  /**
   * Gets all nodes contained in this property hierarchy.
   *
   * @return Map<Long, PropertyNode>
   */
  public Map<Long, PropertyNode> getAllNodeMap() {
    return this.allNodeMap;
  }

  /**
   * Get all the nodes between a min and maxdepth in the class
   * hierarchy.<br>
   * This works top-down, starting at the root nodes with depth 1.
   *
   * @param min lowest depth of the classes
   * @param max highest depth of the classes
   * @return all nodes between min and max depth
   */
  public Set<PropertyNode> getNodesBetweenDepths(int min, int max) {
    // Both bounds must lie in 1..hierarchyDepth. min greater than max is not rejected and returns
    // an empty set.
    if (max <= 0 || max > this.hierarchyDepth) {
      throw new IllegalArgumentException(
          "Maximum depth of the RDF class hierarchy is out of bounds.");
    }
    if (min <= 0 || min > this.hierarchyDepth) {
      throw new IllegalArgumentException(
          "Minimum depth of the RDF class hierarchy is out of bounds.");
    }
    Set<PropertyNode> classNodes = new UnifiedSet<>();
    for (var node : this.roots) {
      classNodes
          .addAll(collectNodesAtDepths(1, min, max, node, new UnifiedSet<>()));
    }
    return classNodes;
  }

  /**
   * Roots are depth 1, and recursion stops at max. For example, min=2 and max=3 collects children
   * and grandchildren of the roots. A node reachable through several parents is stored once.
   */
  private Set<PropertyNode> collectNodesAtDepths(int depth, int min, int max,
                                                 final PropertyNode node, Set<PropertyNode> nodeSet) {
    if (depth >= min && depth <= max) {
      nodeSet.add(node);
    }
    if (depth == max) {
      return nodeSet;
    }
    Set<PropertyNode> subNodes = node.getSubNodes();
    // A null sub-node set is treated as a leaf.
    if (subNodes == null) {
      return nodeSet;
    }
    for (var subNode : subNodes) {
      collectNodesAtDepths(depth + 1, min, max, subNode, nodeSet);
    }
    return nodeSet;
  }

  /**
   * Gets <b>all</b> PropertyNodes contained in this property hierarchy.
   *
   * @return set of all nodes
   */
  public Set<PropertyNode> getAllNodes() {
    return this.allNodes;
  }

  public Set<Long> getRelatedPredicates(PropertyNode node, PropertyHierarchyMode mode, InverseMode inverseMode) {
    return this.closure.getRelatedPredicates(node, mode, inverseMode);
  }

  public Set<Long> getRelatedPredicatesById(Long id, PropertyHierarchyMode mode, InverseMode inverseMode) {
    // The id must be a key of allNodeMap, because the closure reads the node's id.
    PropertyNode node = this.allNodeMap.get(id);
    return this.closure.getRelatedPredicates(node, mode, inverseMode);
  }

  public Set<Long> getRelatedNodes(PropertyNode node, ClassHierarchyMode mode, InverseMode inverseMode) {
    return this.closure.getRelatedNodes(node, mode, inverseMode);
  }

  public Set<Long> getRelatedNodesById(Long id, ClassHierarchyMode mode, InverseMode inverseMode) {
    PropertyNode node = this.allNodeMap.get(id);
    return this.closure.getRelatedNodes(node, mode, inverseMode);
  }

  public Set<Long> getRelatedPredicatesForAll(Set<Long> ids, PropertyHierarchyMode mode, InverseMode inverseNodeMode) {
    // Returns the union over all ids. An empty input gives an empty set.
    return ids.stream().flatMap(id -> this.getRelatedPredicatesById(id, mode, inverseNodeMode).stream()).collect(Collectors.toSet());
  }

  public Set<Long> getRelatedNodesForAll(Set<Long> ids, ClassHierarchyMode mode, InverseMode inverseNodeMode) {
    return ids.stream().flatMap(id -> this.getRelatedNodesById(id, mode, inverseNodeMode).stream()).collect(Collectors.toSet());
  }

  public Map<String, PropertyNode> getNodesByName() {
    return nodesByName;
  }

  /**
   * Gets the given property ids together with all their super property ids.
   *
   * @param ids property ids to get superproperties for
   * @return stream of all superproperty ids
   */
  public Stream<Long> expandToAncestors(Stream<Long> ids, InverseMode inverseMode) {
    // With INVERSE only, the "given" part is the node's inverse, so the input ids themselves are
    // not returned. distinct removes overlap between ancestor sets.
    return ids.map((i) -> this.allNodeMap.get(i)).flatMap((n) -> this.getRelatedNodes(n, ClassHierarchyMode.GIVEN_AND_ANCESTOR_NODES, inverseMode).stream()).distinct();
  }

  /**
   * Gets the given property nodes together with all their super property nodes.
   *
   * @param nodes property nodes to get superproperties for
   * @return stream of all superproperty nodes
   */
  public Stream<PropertyNode> expandNodesToAncestors(Stream<PropertyNode> nodes, InverseMode inverseMode) {
    return this.expandToAncestors(nodes.map(PropertyNode::getId), inverseMode).map((i) -> this.allNodeMap.get(i));
  }

  /**
   * Adds all super property ids for a set of property ids.
   *
   * @param ids property ids to get superproperties for and write into the same set
   */
  public void addAncestors(Set<Long> ids, InverseMode inverseMode) {
    // The stream is fully collected before addAll, so ids is not modified while it is being read.
    ids.addAll(this.expandToAncestors(ids.stream(), inverseMode).collect(Collectors.toSet()));
  }

  public Map<Long, Long> getInverseMap() {
    return this.inverseMap;
  }

  public boolean hasInverse(long id) {
    return this.inverseMap.containsKey(id);
  }

  public boolean hasInverseAncestor(long id) {
    return this.closure.hasInverseAncestor(id);
  }

  /**
   * Drops every id that is a non-inverse ancestor of another id in the input. For example, {A, B}
   * with B a super-property of A gives {A}.
   */
  public Set<Long> withoutAncestors(Set<Long> ids) {
    var ancestors = this.getRelatedNodesForAll(ids, ClassHierarchyMode.ONLY_ANCESTOR_NODES, InverseMode.NON_INVERSE);
    var set = new LongOpenHashSet(ids);
    set.removeAll(ancestors);
    return set;
  }

}
