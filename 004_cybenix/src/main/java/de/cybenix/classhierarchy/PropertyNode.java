package de.cybenix.classhierarchy;

import de.cybenix.dictionary.build.TermDictionary;
import de.cybenix.a.k.order.UnderscoreLastComparator;
import de.cybenix.rdf.PropertyDirection;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

/**
 * A property in the property hierarchy. One node stands for all its equivalent property ids and
 * may be paired with an inverse node that shares its incoming and outgoing id sets crosswise.
 */
public class PropertyNode extends HierarchyNode<PropertyNode> {

  /**
   * Shared by all property nodes and starts at 1. Every public constructor draws the next value,
   * and equals compares only this id.
   */
  private static final AtomicLong nextId = new AtomicLong(1);

  private transient Set<PropertyNode> superNodes = new UnifiedSet<>();
  private Set<Long> ids = new UnifiedSet<>();
  private Set<Long> aliasIds = new UnifiedSet<>();

  private static final UnderscoreLastComparator labelComparator = new UnderscoreLastComparator();
  private final TreeMap<String, Long> labels = new TreeMap<>(labelComparator);
  private Set<PropertyNode> subNodes = new UnifiedSet<>();
  private Set<Long> incomingIds = new UnifiedSet<>();
  private Set<Long> outgoingIds = new UnifiedSet<>();
  /** The property inverse to this one. */
  private PropertyNode inverse;

  private PropertyDirection type = PropertyDirection.UNKNOWN;
  /** True if this node was marked as its own inverse. */
  private boolean hasInverse = false;

  private boolean mergedFlag = false;
  private boolean marked = false;
  private boolean tagged = false;
  private boolean flagged = false;
  /* Setting this flag sets the non inverse flag of the inverse node. */
  private boolean usedAsInverse = false;
  /* Setting this flag sets the inverse flag of the inverse node. */
  private boolean usedAsNonInverse = false;

  public PropertyNode(
      Set<Long> ids, Map<String, Long> labels, Set<PropertyNode> subNodes) {
    super(nextId.getAndIncrement());
    this.ids.addAll(ids);
    addLabels(labels);
    // The given set is kept, not copied, so later changes to it show up in this node.
    this.subNodes = subNodes;
  }

  private PropertyNode() {}

  public PropertyNode(long id, String label, Set<PropertyNode> subNodes) {
    // Map.of throws a NullPointerException for a null label or id.
    this(Collections.singleton(id), Map.of(label, id), subNodes);
  }

  public PropertyNode(Set<Long> ids, Map<String, Long> labels) {
    super(nextId.getAndIncrement());
    this.ids.addAll(ids);
    addLabels(labels);
  }

  public PropertyNode(Long id, String label) {
    this(Collections.singleton(id), Map.of(label, id), new UnifiedSet<>());
  }

  void addLabels(Map<String, Long> labels) {
    this.labels.putAll(labels);
  }

  /** Defines a newly constructed node with no ids directly as inverse of another node. */
  public PropertyNode(PropertyNode inverse) {
    super(nextId.getAndIncrement());
    this.inverse = inverse;
    this.inverse.inverse = this;
    // incoming and outgoing node ids must be inverted
    incomingIds = this.inverse.getOutgoingIds();
    outgoingIds = this.inverse.getIncomingIds();
  }

  /** Defines a newly constructed node directly as inverse of another node. */
  public PropertyNode(Long id, PropertyNode inverse) {
    this(inverse);
    this.ids.add(id);
  }

  @Override
  public Set<PropertyNode> getSubNodes() {
    return subNodes;
  }

  @Override
  public Set<PropertyNode> getSuperNodes() {
    return superNodes;
  }

  @Override
  public void setChildren(Set superNodes) {
    this.superNodes = superNodes;
  }

  @Override
  public Set<Long> getIds() {
    return ids;
  }

  @Override
  public String label(TermDictionary dictionary) {
    return toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    PropertyNode that = (PropertyNode) o;
    return id == that.id;
  }

  @Override
  public Stream<PropertyNode> stream() {
    return Stream.of(this);
  }

  public PropertyNode asPropertyNode() {
    return this;
  }

  public Set<Long> getIncomingIds() {
    return incomingIds;
  }

  public Set<Long> getOutgoingIds() {
    return outgoingIds;
  }

  public Set<Long> getAliasIds() {
    return aliasIds;
  }

  public Set<String> getLabelNames() {
    return labels.keySet();
  }

  public Optional<PropertyNode> getInverse() {
    return Optional.ofNullable(inverse);
  }

  /**
   * Keeps the link symmetric. The old partner loses its back link before the new partner gets one,
   * and null only detaches.
   */
  void setInverse(PropertyNode inverse) {

    if (this.inverse != null) {
      this.inverse.inverse = null;
    }
    if (inverse != null) {
      inverse.inverse = this;
    }
    this.inverse = inverse;
  }

  void freeze() {
    // Later adds to these sets throw UnsupportedOperationException, so merge and setEquivalents
    // must not run on a frozen node. Labels, super nodes and the incoming and outgoing sets stay
    // mutable.
    ids = Collections.unmodifiableSet(ids);
    aliasIds = Collections.unmodifiableSet(aliasIds);
    subNodes = Collections.unmodifiableSet(subNodes);
  }

  /**
   * Afterwards both nodes hold the same two set objects. Example: incoming {1} here and outgoing
   * {2} on the inverse become one shared set {1, 2}.
   */
  void mergeInverse(PropertyNode inverse) {
    // Set inverse and synchronize incoming and outgoing property node ids
    this.inverse = inverse;
    inverse.inverse = this;
    this.inverse.getOutgoingIds().addAll(incomingIds);
    this.incomingIds = this.inverse.getOutgoingIds();
    this.inverse.getIncomingIds().addAll(outgoingIds);
    this.outgoingIds = this.inverse.getIncomingIds();
  }

  /**
   * Absorbs the other node's links, ids, labels and alias ids. The other node is unlinked from its
   * neighbours before the inverse check, so it is already detached when the IllegalStateException
   * is thrown.
   */
  PropertyNode merge(PropertyNode other) {
    // Unlink the other node from its super nodes
    other.superNodes.forEach(n -> n.subNodes.remove(other));
    // and from its sub nodes
    other.subNodes.forEach(n -> n.superNodes.remove(other));

    // Carry over inverse property if supplied
    if (other.inverse != null) {
      // There can only be a single inverse of an equivalent class
      if (inverse != null) {
        if (other.inverse != inverse) {
          throw new IllegalStateException(
              "Cannot merge property nodes since they have different inverse nodes.");
        }
      } else {
        inverse = other.inverse;
      }
    }

    // Let all superClasses point to this
    this.superNodes.addAll(other.getSuperNodes());
    for (PropertyNode superNode : superNodes) {
      // The super nodes contain the subnodes of the other node, but they must
      // refer to this one
      superNode.getSubNodes().add(this);
    }
    // Let all subClasses point to this
    this.subNodes.addAll(other.getSubNodes());
    for (PropertyNode subNode : subNodes) {
      subNode.getSuperNodes().add(this);
    }

    // If the two nodes were linked to each other, the loops above add this node to its own sets,
    // and these lines drop that self link.
    superNodes.remove(this);
    subNodes.remove(this);
    ids.addAll(other.getIds());

    addLabels(other.labels);
    aliasIds.addAll(other.aliasIds);

    // Merge inverse property nodes
    if (inverse != null) {
      // Also folds this node's existing incoming and outgoing ids into the sets shared with the
      // inverse, and points the inverse back here.
      mergeInverse(inverse);
    }
    return this;
  }

  public String getFirstLabel() {
    // Throws NoSuchElementException when there are no labels, as for nodes built from an inverse
    // only.
    return labels.firstKey();
  }

  /**
   * Uses the label first in comparator order, not the first one added.
   */
  public Optional<Long> getFirstId() {
    if (labels.isEmpty()) {
      return Optional.empty();
    }
    return Optional.of(labels.firstEntry().getValue());
  }

  public PropertyDirection getType() {
    return type;
  }

  void setType(PropertyDirection type) {
    this.type = type;
  }

  @Override
  public void setEquivalents(Collection collection) {
    // Removes this node from the given collection, so the caller must pass a mutable one. The
    // other nodes end up disconnected and without ids.
    collection.remove(this);
    final Collection<PropertyNode> nodes = (Collection<PropertyNode>) collection;
    for (PropertyNode other : nodes) {
      if (this == other) {
        continue;
      }
      // Take over the sub nodes of the other node
      for (PropertyNode subNode : other.subNodes) {
        if (subNode != this) {
          addParent(subNode);
        }
      }
      // and its super nodes
      for (PropertyNode superNode : other.superNodes) {
        if (superNode != this) {
          addChild(superNode);
        }
      }

      incomingIds.addAll(other.getIncomingIds());
      outgoingIds.addAll(other.getOutgoingIds());
      ids.addAll(other.getIds());
      aliasIds.addAll(other.getAliasIds());
    }
    for (PropertyNode other : nodes) {
      removeChild(other);
      removeParent(other);
      other.disconnect();
      // Emptied ids mark absorbed nodes, so the filter below skips inverses that were absorbed
      // here themselves.
      other.getIds().clear();
    }
    // Merge the inverse properties, if there are different inverse properties
    List<PropertyNode> inversesToMerge =
        nodes.stream()
            .map(PropertyNode::getInverse)
            .filter(
                inverse -> {
                  if (inverse.isEmpty() || inverse.get() == this) {
                    return false;
                  }
                  final PropertyNode inv = inverse.get();
                  final Optional<PropertyNode> myInverse = getInverse();
                  return myInverse.isEmpty() || inv != myInverse.get();
                })
            .map(Optional::get)
            // Select only inverse property nodes that still have ids.
            .filter(n -> !n.getIds().isEmpty())
            .collect(Collectors.toList());

    // Detach the merged nodes from their inverse nodes.
    collection.forEach(p -> ((PropertyNode) p).setInverse(null));
    if (this.inverse != null) {
      this.inverse.inverse = this;
    }

    if (!inversesToMerge.isEmpty()) {
      if (this.inverse == null) {
        // Carry over one inverse
        setInverse(inversesToMerge.remove(0));
      }
      // and merge all others into the inverse
      inverse.setEquivalents(inversesToMerge);
      // Set inverse and synchronize incoming and outgoing property node ids
      this.mergeInverse(inverse);
      // Remove the ids of this node from the inverse property node.
      this.inverse.getIds().removeAll(ids);
    }
  }

  /**
   * Only markSelfInverse sets this, so a node paired with another inverse still returns false.
   */
  public boolean isInverseSet() {
    return hasInverse;
  }

  public boolean isUsedAsInverse() {
    return usedAsInverse;
  }

  /**
   * For a self-inverse node both flags end up set on the same node.
   */
  void markUsedAsInverse() {
    this.usedAsInverse = true;
    if (this.inverse != null) {
      this.inverse.usedAsNonInverse = true;
    }
  }

  public boolean isUsedAsNonInverse() {
    return usedAsNonInverse;
  }

  void markUsedAsNonInverse() {
    this.usedAsNonInverse = true;
    if (this.inverse != null) {
      this.inverse.usedAsInverse = true;
    }
  }

  void markSelfInverse() {
    this.inverse = this;
    this.hasInverse = true;
    this.type = PropertyDirection.NON_INVERSE;
  }

  public boolean isMergedFlag() {
    return mergedFlag;
  }

  void markMergedFlag() {
    this.mergedFlag = true;
  }

  public boolean isMarked() {
    return marked;
  }

  public void mark() {
    this.marked = true;
  }

  public boolean isTagged() {
    return tagged;
  }

  void tag() {
    this.tagged = true;
  }

  public boolean isFlagged() {
    return flagged;
  }

  void flag() {
    this.flagged = true;
  }

  public String toTreeString() {
    StringBuilder sb = new StringBuilder();
    appendTree(sb, "", "");
    return sb.toString();
  }

  void appendTree(StringBuilder sb, String branch, String leadingSpaces) {
    sb.append(branch);
    sb.append(this);
    sb.append('\n');
    final Set<PropertyNode> subNodes = getSubNodes();
    for (Iterator<PropertyNode> iterator = subNodes.iterator(); iterator.hasNext(); ) {
      PropertyNode child = iterator.next();
      if (iterator.hasNext()) {
        // The branch argument prefixes this child's line. The second argument becomes the prefix
        // for its own children, so the last child leaves no vertical bar below it.
        child.appendTree(sb, leadingSpaces + "\u251c\u2500\u2500 ", leadingSpaces + "\u2502   ");
      } else {
        child.appendTree(sb, leadingSpaces + "\u2514\u2500\u2500 ", leadingSpaces + "    ");
      }
    }
  }

  public TreeMap<String, Long> getLabels() {
    return labels;
  }

  @Override
  public PropertyNode getSelf() {
    return asPropertyNode();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("ID ").append(id).append(" ");
    sb.append(labels.keySet());
    sb.append(Arrays.toString(getIds().toArray()));
    if (getInverse().isPresent()) {
      PropertyNode inv = getInverse().get();
      // An inverse without labels prints an empty label.
      String invLabel = inv.labels.isEmpty() ? "" : inv.getFirstLabel();
      sb.append(String.format(", inverse node: %s [%d]", invLabel, inv.getId()));
    }
    return sb.toString();
  }

}
