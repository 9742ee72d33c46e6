package de.cybenix.closure.model;

import de.cybenix.core.dictionary.Dictionary;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.stream.Stream;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

/**
 * Node Hierarchy class, it keeps references of children and parents.
 *
 * @param <T> Type param should be the class type of subclass.
 */
public abstract class HierarchyNode<T extends HierarchyNode<T>> implements Serializable, Comparable {
    /**
     * The id alone drives equals, hashCode and compareTo. Changing it while the node is in a
     * hashed set loses the node.
     */
    protected long id;
    //A node can have multiple parents and children.

    public HierarchyNode(long id) {
        this.id = id;
    }

    public HierarchyNode() {
    }

    public abstract Set<T> getChildren();

    public abstract Set<T> getParents();

    public abstract void setParents(Set<T> parents);

    public abstract Set<Long> getEquivalentIds();

    public String toTreeString(final Dictionary nc) {
        StringBuilder sb = new StringBuilder();
        appendTree(sb, "", "", nc);
        return sb.toString();
    }

    /**
     * A non-last child gets "├── " and continues with "│   ". The last child gets "└── " and
     * continues with blanks. A node with several parents is printed under each of them.
     */
    void appendTree(StringBuilder sb, String prefix, String childrenPrefix, final Dictionary nc) {
        sb.append(prefix);
        sb.append(label(nc));
        sb.append('\n');

        Iterator<T> it = getChildren().iterator();
        while (it.hasNext()) {
            T next = it.next();

            if (it.hasNext()) {
                next.appendTree(sb, childrenPrefix + "├── ", childrenPrefix + "│   ", nc);
            } else {
                next.appendTree(sb, childrenPrefix + "└── ", childrenPrefix + "    ", nc);
            }
        }
    }

    public abstract String label(Dictionary nodeClassMap);

    /*
        Based only on the ID.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Nodes of different subclasses are never equal, even when their ids match.
        if (o == null || getClass() != o.getClass()) return false;
        HierarchyNode<?> that = (HierarchyNode<?>) o;
        return id == that.id;
    }

    public int compareById(T t2) {
        return Long.compare(this.id, t2.id);
    }

    /**
     * Collects all the ancestors until reaching no more parents, the node with no parents is included.
     *
     * @return A non null set that contains all the ancestors reachable through its parents.
     */
    public Set<T> collectAncestors() {
        // The node itself is excluded unless it lies on a cycle. There is no visited check, so the
        // parent links must be acyclic for this to return.
        Set<T> result = new UnifiedSet<>();
        for (T p : getParents()) {
            addAncestors(p, result);
        }

        return result;
    }

    private Set<T> addAncestors(T a, Set<T> ancestors) {
        ancestors.add(a);

        for (T p : a.getParents()) {
            addAncestors(p, ancestors);
        }

        return ancestors;
    }

    /**
     * Collects all the descendants until reaching no more children, the node with no children is included.
     *
     * @return A non null set that contains all the descendants reachable through its children.
     */
    public Set<T> getDescendants() {
        // There is no visited check, so the child links must be acyclic for this to return. A
        // shared descendant is walked once per path.
        Set<T> result = new UnifiedSet<>();
        for (T p : getChildren()) {
            collectDescendants(p, result);
        }

        return result;
    }

    /**
     * Adds all children being reachable from {@code a}, including {@code a} into descendants set.
     */
    private Set<T> collectDescendants(T a, Set<T> descendants) {
        descendants.add(a);

        for (T c : a.getChildren()) {
            collectDescendants(c, descendants);
        }

        return descendants;
    }

    /**
     * Calculates the union of all equivalent ids of the ancestors.
     *
     * @return a non null set containing all equivalent ids of the ancestors.
     */
    public Set<Long> getAncestorIds() {
        // Ids are unioned, so ids shared by several ancestors appear once.
        Set<Long> result = new UnifiedSet<>();

        for (T p : collectAncestors()) {
            result.addAll(p.getEquivalentIds());
        }

        return result;
    }

    /**
     * Calculates the union of all equivalent ids of the descendants.
     *
     * @return a non null set containing all equivalent ids of the descendants.
     */
    public Set<Long> getDescendantIds() {
        Set<Long> result = new UnifiedSet<>();

        for (T p : getDescendants()) {
            result.addAll(p.getEquivalentIds());
        }

        return result;
    }

    public long getId() {
        return id;
    }

    void setId(long id) {
        this.id = id;
    }

    public abstract Stream<T> streamSelf();

    public Stream<T> streamAncestors() {
        // Follows children. Yields this node first, then every node reachable downward, once per
        // path that reaches it.
        if (getChildren().isEmpty()) {
            return streamSelf();
        } else {
            return getChildren()
                    .stream()
                    .map(c -> c.streamAncestors())
                    .reduce(streamSelf(), Stream::concat);
        }
    }

    public Stream<T> streamDescendants() {
        // Follows parents. Yields this node first, then every node reachable upward, once per path
        // that reaches it.
        if (getParents().isEmpty()) {
            return streamSelf();
        } else {
            return getParents()
                    .stream()
                    .map(p -> p.streamDescendants())
                    .reduce(streamSelf(), Stream::concat);
        }
    }

    public Stream<T> streamParents() {
        // Includes the parents themselves and everything reachable upward from them.
        return getParents()
                .stream()
                .flatMap(e -> e.streamDescendants());
    }

    /**
     * Sets nodes to represent equivalent nodes.
     */
    public abstract void setEquivalents(Collection<T> equivalents);

    public boolean removeChild(T c) {
        // Both sides of the link are changed so that parents and children stay consistent.
        c.getParents().remove(this);
        return getChildren().remove(c);
    }

    public boolean removeParent(T p) {
        p.getChildren().remove(this);
        return getParents().remove(p);
    }

    public boolean addParent(T p) {
        // Unchecked cast: this must be an instance of T.
        p.getChildren().add((T) this);
        return getParents().add(p);
    }

    public boolean addChild(T c) {
        c.getParents().add((T) this);
        return getChildren().add(c);
    }

    /**
     * Removes all connected nodes to this node except the equivalent nodes.
     */
    void detach() {
        // Only the neighbours' sets are changed inside the loops. Our own sets are cleared
        // afterwards, so nothing is modified while it is iterated.
        for (T c : getChildren()) {
            c.getParents().remove(this);
        }
        for (T p : getParents()) {
            p.getChildren().remove(this);
        }

        getChildren().clear();
        getParents().clear();
    }

    /**
     * Adds itself to the parents of all its children.
     * Calls itself recursively on the children.
     */
    void linkDescendants() {
        // Builds parent sets from the child links, creating any that are missing. Shared subtrees
        // are visited again, but adding to a set is repeatable.
        for (T c : getChildren()) {
            Set<T> s = c.getParents();
            if (s == null) {
                c.setParents(new UnifiedSet<>());
                s = c.getParents();
            }
            s.add((T) this);

            c.linkDescendants();
        }
    }

    @Override
    public int hashCode() {
        // Uses the id alone, consistent with equals.
        return Long.hashCode(id);
    }

    @Override
    public int compareTo(Object node2) {
        // An argument that is not a T throws ClassCastException.
        return compareById((T) node2);
    }
}
