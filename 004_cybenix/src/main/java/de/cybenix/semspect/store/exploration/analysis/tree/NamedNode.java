/*
 * A leaf node for the display tree that carries a name and a count. It never has children, because
 * it passes an empty set to its parent class.
 */
package de.cybenix.semspect.store.exploration.analysis.tree;

import java.util.Collections;
import java.util.Objects;

public class NamedNode extends TreeNode2 {
    private final String name;

    public NamedNode(String name, long count) {
        super(count, Collections.emptySet());
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NamedNode namedNode = (NamedNode) o;
        // Equality and hashing use only the name, so two category nodes with the same name but
        // different counts count as equal in a set.
        return name.equals(namedNode.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }

    @Override
    public String toString() {
        return name + " ["+ count + "]";
    }
}
