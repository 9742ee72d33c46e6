package de.cybenix.classhierarchy;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

/**
 * A closure of a {@link ClassHierarchy} for efficiently answering requests for ancestors and descendants
 * of particular RDF properties.
 *
 */
public class HierarchyClosure implements Serializable {

  /**
   * Not serialized. ClassHierarchy.load reassigns nodes and allNodes after reading, so any other
   * deserialization path leaves both null.
   */
  transient Map<Long, PropertyNode> nodes;

  transient Map<Long, PropertyNode> allNodes;

  private Map<Long, Set<Long>> nonInverseAncestors;

  private Map<Long, Set<Long>> inverseAncestors;

  private Map<Long, Set<Long>> inverseDescendants;

  private Map<Long, Set<Long>> nonInverseDescendants;

  /**
   * A flag indicating whether a property has inverse ancestors.
   */
  private Map<Long, Boolean> inverseAncestorFlags;

  /**
   * Both caches stay null while init runs, so the lookups take the computing path. Once a cache is
   * set, every lookup goes through it.
   */
  private Map<ClassQuery, Set<Long>> closureCache = null;

  private Map<PropertyQuery, Set<Long>> predicateClosureCache = null;

  // for deserialization
  private HierarchyClosure() {
  }

  /**
   * Creates a new instance of this class.
   *
   * @param nodes                 nodes of the property hierarchy
   * @param allNodes              all nodes of the property hierarchy
   * @param nonInverseAncestors   non-inverse ancestors of each non-inverse node id
   * @param inverseAncestors      inverse ancestors of each non-inverse node id
   * @param inverseDescendants    inverse descendants of each non-inverse node id
   * @param nonInverseDescendants non-inverse descendants of each non-inverse node id
   */
  public HierarchyClosure(Map<Long, PropertyNode> nodes, Map<Long, PropertyNode> allNodes, Map<Long, Set<Long>> nonInverseAncestors, Map<Long, Set<Long>> inverseAncestors, Map<Long, Set<Long>> inverseDescendants, Map<Long, Set<Long>> nonInverseDescendants) {
    this.nodes = nodes;
    this.allNodes = allNodes;

    this.nonInverseAncestors = nonInverseAncestors;
    this.inverseAncestors = inverseAncestors;
    this.inverseDescendants = inverseDescendants;
    this.nonInverseDescendants = nonInverseDescendants;

    init();
  }

  /**
   * Initialization logic for this class, e.g., builds a cache of which nodes have inverse ancestors,
   * and caches the closure for all predicate and class hierarchy options.
   */
  private void init() {
    // build the inverse ancestors map
    this.inverseAncestorFlags = new HashMap<>(allNodes.keySet().size());
    // Runs before any cache exists, so getRelatedNodes computes the inverse closure directly. Ids
    // that are not in allNodes later report false.
    allNodes.values().forEach((node) -> {
      var ancestors = this.getRelatedNodes(node, ClassHierarchyMode.GIVEN_AND_ANCESTOR_NODES, InverseMode.INVERSE);
      this.inverseAncestorFlags.put(node.getId(), !ancestors.isEmpty());
    });

    // build class closure hierarchy cache
    var classClosureCache = new HashMap<ClassQuery, Set<Long>>(10 * allNodes.size());
    for (var node : allNodes.values()) {
      for (var mode : ClassHierarchyMode.values()) {
        for (var inverseMode : InverseMode.values()) {
          // The cached sets are wrapped unmodifiable because the same instance is handed to every
          // caller.
          classClosureCache.put(new ClassQuery(node.getId(), mode, inverseMode), Collections.unmodifiableSet(this.getRelatedNodes(node, mode, inverseMode)));
        }
      }
    }
    // From here on getRelatedNodes reads this cache. The predicate cache below relies on that, so
    // this block must stay first.
    this.closureCache = Collections.unmodifiableMap(classClosureCache);

    // build property closure hierarchy cache
    var predicateClosureCache = new HashMap<PropertyQuery, Set<Long>>(10 * allNodes.size());
    for (var node : allNodes.values()) {
      for (var mode : PropertyHierarchyMode.values()) {
        for (var inverseMode : InverseMode.values()) {
          predicateClosureCache.put(new PropertyQuery(node.getId(), mode, inverseMode), Collections.unmodifiableSet(this.getRelatedPredicates(node, mode, inverseMode)));
        }
      }
    }
    this.predicateClosureCache = Collections.unmodifiableMap(predicateClosureCache);
  }

  /**
   * Gets all the relevant super- and/or subpredicates of a given node, depending on the {@link PropertyHierarchyMode}.
   *
   * @param node        the node for which the related predicates are requested
   * @param mode        the {@link PropertyHierarchyMode} to decide which related predicates (i. e., sub/super predicates)
   *                    are returned
   * @param inverseMode whether only non-inverse, inverse or both types of related nodes should be returned
   * @return a set of node ids, depending on the {@link PropertyHierarchyMode}
   */
  public Set<Long> getRelatedPredicates(PropertyNode node, PropertyHierarchyMode mode, InverseMode inverseMode) {
    // return from cache rather than computing everything from scratch if possible
    if (predicateClosureCache != null) {
      // An unknown node id yields an empty set rather than an error. The node itself must be
      // non-null.
      return predicateClosureCache.getOrDefault(new PropertyQuery(node.getId(), mode, inverseMode), Collections.emptySet());
    }

    Set<Long> nodes = switch (mode) {
      case EQUIVALENT_AND_ANCESTOR_PREDS -> this.getRelatedNodes(node, ClassHierarchyMode.GIVEN_AND_ANCESTOR_NODES, inverseMode);
      case EQUIVALENT_AND_DESCENDANT_PREDS -> this.getRelatedNodes(node, ClassHierarchyMode.GIVEN_AND_DESCENDANT_NODES, inverseMode);
      case ONLY_ANCESTOR_PREDS -> this.getRelatedNodes(node, ClassHierarchyMode.ONLY_ANCESTOR_NODES, inverseMode);
      case ONLY_DESCENDANT_PREDS -> this.getRelatedNodes(node, ClassHierarchyMode.ONLY_DESCENDANT_NODES, inverseMode);
      // EQUIVALENT_PREDS and SMALLEST_PRED_IRI select the same nodes and differ only in how ids
      // are projected below.
      case EQUIVALENT_PREDS, SMALLEST_PRED_IRI -> this.getRelatedNodes(node, ClassHierarchyMode.ONLY_GIVEN_NODE, inverseMode);
      default -> throw new IllegalArgumentException("Not supported: " + mode);
    };

    // Yields at most one id per related node, taken from getFirstId. Nodes whose Optional is empty
    // contribute nothing.
    if (mode.equals(PropertyHierarchyMode.SMALLEST_PRED_IRI)) {
      return nodes.stream()
        .map((id) -> this.allNodes.get(id))
        .map(PropertyNode::getFirstId)
        .map((opt) -> opt.orElse(null))
        .filter(Objects::nonNull)
        .collect(Collectors.toSet());
    } else {
      // Every related node is expanded to all of its alias ids. Each related id must therefore be
      // a key of allNodes.
      return nodes.stream()
        .map((id) -> this.allNodes.get(id))
        .flatMap(equivalent -> equivalent.getAliasIds().stream())
        .collect(Collectors.toSet());
    }
  }


  /**
   * Gets all the relevant super- and/or subnodes of a given node under the given {@link ClassHierarchyMode} and {@link InverseMode}.
   *
   * @param node        the node for which the related nodes are requested
   * @param mode        the {@link ClassHierarchyMode} to decide which related nodes (i. e., sub/super nodes)
   *                    are returned
   * @param inverseMode whether only non-inverse, inverse or both types of related nodes should be returned
   * @return a set of node ids, depending on the {@link ClassHierarchyMode}
   */
  public Set<Long> getRelatedNodes(PropertyNode node, ClassHierarchyMode mode, InverseMode inverseMode) {
    // return from cache rather than computing everything from scratch if possible
    if (closureCache != null) {
      return closureCache.getOrDefault(new ClassQuery(node.getId(), mode, inverseMode), Collections.emptySet());
    }

    // With INVERSE_AND_NON_INVERSE this is the union of both directions.
    Set<Long> nodes = new UnifiedSet<>();

    // inverse nodes
    if (inverseMode.equals(InverseMode.INVERSE) || inverseMode.equals(InverseMode.INVERSE_AND_NON_INVERSE)) {
      nodes.addAll(collectNodes(node, mode, true));
    }
    // non-inverse nodes
    if (inverseMode.equals(InverseMode.NON_INVERSE) || inverseMode.equals(InverseMode.INVERSE_AND_NON_INVERSE)) {
      nodes.addAll(collectNodes(node, mode, false));
    }

    return nodes;
  }

  public boolean hasInverseAncestor(long id) {
    return inverseAncestorFlags.getOrDefault(id, false);
  }

  /**
   * The inverse flag selects the map pair. For the "given" part it also swaps the node for its
   * inverse, and adds nothing when there is no inverse. The maps only hold nodes with at least one
   * relative, so absent keys mean an empty set.
   */
  private Set<Long> collectNodes(PropertyNode node, ClassHierarchyMode mode, boolean inverse) {
    Set<Long> nodes = new UnifiedSet<>();

    // the inverse flag tells us which of the maps for ancestors/descendants to use
    final Map<Long, Set<Long>> ancestorMap;
    final Map<Long, Set<Long>> descendantMap;
    if (inverse) {
      ancestorMap = this.inverseAncestors;
      descendantMap = this.inverseDescendants;
    } else {
      ancestorMap = this.nonInverseAncestors;
      descendantMap = this.nonInverseDescendants;
    }

    switch (mode) {
      case ONLY_GIVEN_NODE -> {
        if (inverse) {
          node.getInverse().ifPresent((inv) -> {
            nodes.add(inv.getId());
          });
        } else {
          nodes.add(node.getId());
        }
      }
      case ONLY_ANCESTOR_NODES -> nodes.addAll(ancestorMap.getOrDefault(node.getId(), Collections.emptySet()));
      case ONLY_DESCENDANT_NODES -> {
        nodes.addAll(descendantMap.getOrDefault(node.getId(), Collections.emptySet()));
      }
      case GIVEN_AND_ANCESTOR_NODES -> {
        if (inverse) {
          node.getInverse().ifPresent((inv) -> {
            nodes.add(inv.getId());
          });
        } else {
          nodes.add(node.getId());
        }
        nodes.addAll(ancestorMap.getOrDefault(node.getId(), Collections.emptySet()));
      }
      case GIVEN_AND_DESCENDANT_NODES -> {
        if (inverse) {
          node.getInverse().ifPresent((inv) -> {
            nodes.add(inv.getId());
          });
        } else {
          nodes.add(node.getId());
        }
        nodes.addAll(descendantMap.getOrDefault(node.getId(), Collections.emptySet()));
      }
    }

    return nodes;
  }
}
