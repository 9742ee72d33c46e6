package de.cybenix.classhierarchy;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import de.cybenix.rdf.PropertyDirection;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

/**
 * Builds the transitive closure of all class hierarchy modes.
 * Essentially, this amounts to doing a depth first search from each node to collect all ancestor and descendants ids
 * across different {@link PropertyDirection}.
 */
public class ClosureBuilder {

  /**
   * Nodes of the property hierarchy.
   */
  private final Map<Long, PropertyNode> nodes;

  /**
   * All nodes of this property hierarchy.
   */
  private final Map<Long, PropertyNode> allNodes;

  /**
   * This is a live view of allNodes.values(), not a copy.
   */
  private final Collection<PropertyNode> allNodeCollection;

  /**
   * Non-inverse ancestors of a non-inverse node.
   */
  private Map<Long, Set<Long>> nonInverseAncestors;

  /**
   * Inverse ancestors of a <em>non-inverse</em> node.
   */
  private Map<Long, Set<Long>> inverseAncestors;

  /**
   * Inverse descendants of a <em>non-inverse</em> node.
   */
  private Map<Long, Set<Long>> inverseDescendants;

  private Map<Long, Set<Long>> nonInverseDescendants;

  /**
   * Nothing is computed here. The closures are built on each call to build().
   */
  public ClosureBuilder(Map<Long, PropertyNode> nodes, Map<Long, PropertyNode> allNodes) {
    this.allNodes = allNodes;
    this.nodes = nodes;
    this.allNodeCollection = allNodes.values();
  }

  /**
   * Initializes all data structures of this class.
   */
  private void init() {
    this.computeClosures();
  }

  /**
   * Computes all possible ancestors and descendants for each node and {@link PropertyDirection}.
   */
  private void computeClosures() {
    // A key is only added when a node has at least one relative of that kind, so consumers must
    // treat a missing key as empty.
    this.nonInverseAncestors = new HashMap<>(allNodeCollection.size());
    this.inverseAncestors = new HashMap<>(allNodeCollection.size());
    this.inverseDescendants = new HashMap<>(allNodeCollection.size());
    this.nonInverseDescendants = new HashMap<>(allNodeCollection.size());

    // Every node starts in the NON_INVERSE role. A relative found in the INVERSE role was reached
    // across an odd number of inverse links.
    for (var node : allNodeCollection) {
      RoleNode start = new RoleNode(node, PropertyDirection.NON_INVERSE);
      // ancestors - via super nodes
      Set<RoleNode> ancestors = this.collectPredecessors(null, start, new UnifiedSet<>());
      // the ancestors may not include the start node itself
      ancestors.remove(start);
      // exclude the inverse of the node from the ancestors
      start.getNode().getInverse().ifPresent((inv) -> ancestors.remove(new RoleNode(inv, PropertyDirection.INVERSE)));

      // collect all non-inverse ancestors
      ancestors.stream().filter((x) -> x.getRole().equals(PropertyDirection.NON_INVERSE)).forEach((ancestor) ->
        this.nonInverseAncestors.computeIfAbsent(node.getId(), (k) -> new UnifiedSet<>()).add(ancestor.getNode().getId())
      );
      // collect all inverse ancestors
      ancestors.stream().filter((x) -> x.getRole().equals(PropertyDirection.INVERSE)).forEach((ancestor) ->
        this.inverseAncestors.computeIfAbsent(node.getId(), (k) -> new UnifiedSet<>()).add(ancestor.getNode().getId())
      );

      // descendants - via sub nodes
      Set<RoleNode> descendants = this.collectSuccessors(null, start, new UnifiedSet<>());
      // the descendants may not include the start node itself
      descendants.remove(start);
      // As with ancestors, the start node's own inverse is not counted as a descendant.
      start.getNode().getInverse().ifPresent((inv) -> descendants.remove(new RoleNode(inv, PropertyDirection.INVERSE)));

      // collect all non-inverse descendants
      descendants.stream().filter((x) -> x.getRole().equals(PropertyDirection.NON_INVERSE)).forEach((descendant) ->
        this.nonInverseDescendants.computeIfAbsent(node.getId(), (k) -> new UnifiedSet<>()).add(descendant.getNode().getId())
      );
      // collect all inverse descendants
      descendants.stream().filter((x) -> x.getRole().equals(PropertyDirection.INVERSE)).forEach((descendant) ->
        this.inverseDescendants.computeIfAbsent(node.getId(), (k) -> new UnifiedSet<>()).add(descendant.getNode().getId())
      );
    }

    // make the maps unmodifiable
    this.nonInverseAncestors = Collections.unmodifiableMap(this.nonInverseAncestors);
    this.inverseAncestors = Collections.unmodifiableMap(this.inverseAncestors);
    this.nonInverseDescendants = Collections.unmodifiableMap(this.nonInverseDescendants);
    this.inverseDescendants = Collections.unmodifiableMap(this.inverseDescendants);
  }

  /**
   * Depth-first search in which collected is both the visited set and the result. Each (node, role) pair
   * is expanded once, so cycles terminate. Recursion depth grows with the longest path.
   */
  private Set<RoleNode> collectSuccessors(final RoleNode prev, final RoleNode node, final Set<RoleNode> collected) {
    if (!collected.add(node)) {
      return collected;
    }

    // add all children
    node.getNode().getSubNodes().forEach((x) -> {
      // Sub-nodes keep the current role. Only the inverse hop below flips it.
      var next = new RoleNode(x, node.getRole());
      // skip the node we just came from
      if (next.equals(prev)) {
        return;
      }
      this.collectSuccessors(node, next, collected);
    });

    // add the inverse node
    Optional<PropertyNode> inverse = node.getNode().getInverse();
    if (inverse.isPresent()) {
      var next = new RoleNode(inverse.get(), this.invertRole(node.getRole()));
      // skip the node we just came from
      if (next.equals(prev)) {
        // The inverse hop is the last step, so returning here skips only that hop.
        return collected;
      }
      this.collectSuccessors(node, next, collected);
    }

    return collected;
  }

  private Set<RoleNode> collectPredecessors(final RoleNode prev, final RoleNode node, final Set<RoleNode> collected) {
    // don't iterate over already seen role nodes
    if (!collected.add(node)) {
      return collected;
    }

    // add all parents
    node.getNode().getSuperNodes().forEach((x) -> {
      var next = new RoleNode(x, node.getRole());
      // skip the node we just came from
      if (next.equals(prev)) {
        return;
      }
      this.collectPredecessors(node, next, collected);
    });

    // add the inverse node
    Optional<PropertyNode> inverse = node.getNode().getInverse();
    if (inverse.isPresent()) {
      var next = new RoleNode(inverse.get(), this.invertRole(node.getRole()));
      // skip the node we just came from
      if (next.equals(prev)) {
        return collected;
      }
      this.collectPredecessors(node, next, collected);
    }

    return collected;
  }

  /**
   * The traversal starts in NON_INVERSE and only flips between the two roles, so UNKNOWN cannot
   * come from it.
   */
  private PropertyDirection invertRole(PropertyDirection role) {
    if (role.equals(PropertyDirection.UNKNOWN)) {
      throw new IllegalStateException("All property roles should be initialized at this point. ");
    }
    if (role.equals(PropertyDirection.INVERSE)) {
      return PropertyDirection.NON_INVERSE;
    }
    return PropertyDirection.INVERSE;
  }

  public HierarchyClosure build() {
    this.init();
    return new HierarchyClosure(this.nodes, this.allNodes, this.nonInverseAncestors, this.inverseAncestors, this.inverseDescendants, this.nonInverseDescendants);
  }

}
