/*
 * Models a class-hierarchy node that groups one or more class ids under a single node id. Each
 * constructor draws that node id from a static counter shared by all instances. Nodes link to sub
 * and super nodes. setEquivalents folds other nodes into this one by moving their links and class
 * ids, then detaches them.
 */
package de.cybenix.classhierarchy;

import de.cybenix.dictionary.build.TermDictionary;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.rdf2.RdfSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

public class ClassNode extends HierarchyNode<ClassNode> {

  /**
   * Starts at 1 and is never reset here, so node ids keep rising across all hierarchies built in
   * one run.
   */
  private static final AtomicLong nextId = new AtomicLong(1);
  private Set<Long> ids;
  /**
   * RdfClassHierarchy.load gives each root a fresh super node set and calls linkAncestors to
   * rebuild these links.
   */
  private transient Set<ClassNode> superNodes = new UnifiedSet<>();

  private Set<ClassNode> subNodes = new UnifiedSet<>();

  /**
   * Leaves ids null and draws no node id.
   */
  private ClassNode() {}

  public ClassNode(Long id, Set<ClassNode> subNodes) {
    super(nextId.getAndIncrement());
    this.ids = new UnifiedSet<>();
    this.ids.add(id);
    // The caller's set is kept as is, so later changes through either reference affect both.
    this.subNodes = subNodes;
  }

  public ClassNode(Set<Long> ids) {
    super(nextId.getAndIncrement());
    // The given set becomes this node's id set without a copy, and merges add to it.
    this.ids = ids;
  }

  public ClassNode(Long id) {
    super(nextId.getAndIncrement());
    this.ids = new UnifiedSet<>();
    this.ids.add(id);
  }

  @Override
  public Set<ClassNode> getSubNodes() {
    return subNodes;
  }

  @Override
  public Set<ClassNode> getSuperNodes() {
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
    StringBuilder sb = new StringBuilder();
    ArrayList<String> labels = new ArrayList<>();
    for (Long id : getIds()) {
      // Ids with no IRI show as "undefined". With node id 3 and class id 7 resolving to x, the
      // result is "ID 3 [x][7]".
      labels.add(RdfSupport.resolveIri(dictionary, id).orElse("undefined"));
    }
    sb.append("ID ").append(id).append(" ");
    sb.append(labels);
    sb.append(Arrays.toString(getIds().toArray()));
    return sb.toString();
  }

  public Set<String> getLabels(TermDictionary dictionary) {
    Set<String> result = new UnifiedSet<>();
    // Collected into a set, so ids with equal term strings yield one entry.
    for (Long id : ids) {
      result.add(dictionary.getTerm(id, TripleRole.OBJECT).toString());
    }
    return result;
  }

  /**
   * The node id that stands for this node in the CtC and representative indices, the key of
   * nodesByAlias (not one of its class ids).
   */
  public long getFirstId() {
    return id;
  }

  @Override
  public long getId() {
    return id;
  }

  @Override
  public Stream<ClassNode> stream() {
    return Stream.of(this);
  }

  public ClassNode asClassNode() {
    return this;
  }

  @Override
  public void setEquivalents(Collection collection) {
    // Removing this node first keeps it from merging into itself, and it also changes the caller's
    // collection.
    collection.remove(this);
    final Collection<ClassNode> nodes = (Collection<ClassNode>) collection;
    for (ClassNode other : nodes) {
      // Take over the sub nodes of the other node
      for (ClassNode subNode : other.subNodes) {
        if (subNode != this) {
          addParent(subNode);
        }
      }
      // and its super nodes
      for (ClassNode superNode : other.superNodes) {
        if (superNode != this) {
          addChild(superNode);
        }
      }

      ids.addAll(other.getIds());
    }
    // Runs only after every node's links and ids were taken over.
    for (ClassNode other : nodes) {
      removeChild(other);
      removeParent(other);
      other.disconnect();
    }
  }

  @Override
  public ClassNode getSelf() {
    return asClassNode();
  }
}
