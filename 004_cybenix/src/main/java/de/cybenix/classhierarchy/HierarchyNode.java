/*
 * Provides the base for a node whose links live in two sets supplied by subclasses. As addChild
 * and addParent show, getSuperNodes holds children and getSubNodes holds parents, and each link is
 * recorded on both ends. Hashing and ordering use only the id, and equals also requires the same
 * class. Descendants, ancestors and their ids come from recursive walks over these sets, and
 * toTree prints the getSubNodes walk. None of the walks guards against revisiting, so the links
 * must form no cycle.
 */
package de.cybenix.classhierarchy;

import de.cybenix.dictionary.build.TermDictionary;
import de.cybenix.util.CollectionFactory;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.stream.Stream;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

public abstract class HierarchyNode<T extends HierarchyNode<T>> implements Serializable, Comparable {

    protected long id;

    public HierarchyNode(long id) {
        this.id = id;
    }

    public HierarchyNode() {
    }

    public abstract Set<T> getSuperNodes();

    public abstract Set<T> getSubNodes();

    public abstract void setChildren(Set<T> children);

    public abstract Set<Long> getIds();

    public abstract T getSelf();

    public String toTree(TermDictionary dictionary) {
        StringBuilder buf = new StringBuilder();
        appendTree(buf, "", "", dictionary);
        return buf.toString();
    }

    /**
     * prefix starts this node's line and prefix2 starts the lines beneath it. Every entry but the
     * last gets a branch with a vertical bar carried down, and the last gets a corner with blank
     * indent. A node reached by two paths is printed twice.
     */
    void appendTree(StringBuilder buf, String prefix, String prefix2, TermDictionary dictionary) {
        buf.append(prefix).append(label(dictionary)).append('\n');
        for (Iterator<T> itr = getSubNodes().iterator(); itr.hasNext(); ) {
            T j = itr.next();
            if (itr.hasNext()) {
                j.appendTree(buf, prefix2 + "├── ", prefix2 + "│   ", dictionary);
            } else {
                j.appendTree(buf, prefix2 + "└── ", prefix2 + "    ", dictionary);
            }
        }
    }

    public abstract String label(TermDictionary dictionary);

    @Override
    @SuppressWarnings("unchecked")
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        T that = (T)obj;
        return this.id == that.id;
    }

    public int compareId(T that) {
        return Long.compare(this.id, that.id);
    }

    /**
     * Collects all nodes reachable through children.
     */
    public Set<T> getDescendants() {
        // The start node is included only if a cycle leads back to it. The set drops duplicates,
        // but a node shared by several paths is still walked once per path.
        Set<T> descendants = new UnifiedSet<>();

        for (var child : getSuperNodes()) {
            collectDescendants(child, descendants);
        }

        return descendants;
    }

    private Set<T> collectDescendants(T child, Set<T> set) {
        set.add(child);
        for (var ch : child.getSuperNodes()) {
            collectDescendants(ch, set);
        }
        return set;
    }

    /**
     * Collects all nodes reachable through parents.
     */
    public Set<T> getAncestors() {
        Set<T> ancestors = new UnifiedSet<>();

        for (var parent : getSubNodes()) {
            collectAncestors(parent, ancestors);
        }

        return ancestors;
    }

    private Set<T> collectAncestors(T parent, Set<T> set) {
        set.add(parent);
        for (var parentOfParent : parent.getSubNodes()) {
            collectAncestors(parentOfParent, set);
        }
        return set;
    }

    /**
     * Unions getIds of each descendant, so a merged node contributes every id it reports.
     */
    public Set<Long> getDescendantIds() {
        Set<Long> descendants = new UnifiedSet<>();

        for (var child : getDescendants()) {
            descendants.addAll(child.getIds());
        }

        return descendants;
    }

    public Set<Long> getAncestorIds() {
        Set<Long> ancestors = new UnifiedSet<>();

        for (var parent : getAncestors()) {
            ancestors.addAll(parent.getIds());
        }

        return ancestors;
    }

    public long getId() {
        return this.id;
    }

    /**
     * hashCode derives from the id, so changing it while the node sits in a hash set or map
     * strands that entry.
     */
    void setId(long id) {
        this.id = id;
    }

    public abstract Stream<T> stream();

    public Stream<T> streamAncestorsAndSelf() {
        Set<T> result = CollectionFactory.newObjectSet();
        result.add(getSelf());
        result.addAll(getAncestors());
        return result.stream();
    }

    public Stream<T> streamDescendantsAndSelf() {
        Set<T> result = CollectionFactory.newObjectSet();
        result.add(getSelf());
        result.addAll(getDescendants());
        return result.stream();
    }

    public Stream<T> streamDescendantsOfChildren() {
        // Unlike getDescendants, this does not deduplicate: a node below two children appears once
        // per child.
        return getSuperNodes().stream().flatMap(HierarchyNode::streamDescendantsAndSelf);
    }

    public abstract void setEquivalents(Collection<T> equivalents);

    /**
     * Removes the link on both ends but returns only whether this node's parent set changed.
     */
    public boolean removeParent(T x) {
        x.getSuperNodes().remove(getSelf());
        return getSubNodes().remove(x);
    }

    public boolean removeChild(T x) {
        x.getSubNodes().remove(getSelf());
        return getSuperNodes().remove(x);
    }

    public boolean addChild(T x) {
        x.getSubNodes().add((T) this);
        return getSuperNodes().add(x);
    }

    public boolean addParent(T x) {
        x.getSuperNodes().add((T) this);
        return getSubNodes().add(x);
    }

    /**
     * Removes all parents and children
     */
    void disconnect() {
        // Back-links in the neighbours are removed first, while this node's sets still list them.
        for (var parent : getSubNodes()) {
            parent.getSuperNodes().remove(getSelf());
        }
        for (var child : getSuperNodes()) {
            child.getSubNodes().remove(getSelf());
        }
        getSubNodes().clear();
        getSuperNodes().clear();
    }

    /**
     * Recurses upward so every ancestor gets its child set created if null and links back to its
     * child. The set is re-read after setChildren.
     */
    void linkAncestors() {
        for (var parent : getSubNodes()) {
            var children = parent.getSuperNodes();
            if (children == null) {
                parent.setChildren(new UnifiedSet<T>());
                children = parent.getSuperNodes();
            }
            children.add((T) this);
            parent.linkAncestors();
        }
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException when given an object that is not a HierarchyNode.
        return compareId((T) o);
    }

}
