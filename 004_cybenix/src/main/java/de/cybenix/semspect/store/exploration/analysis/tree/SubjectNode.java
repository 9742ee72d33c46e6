/*
 * A display-tree node labelled by a sorted map from raw label to friendly name, with a count and
 * child nodes. Equality and hashing use only the label map, so count and children are ignored and
 * two nodes with the same labels collapse in a set.
 */
package de.cybenix.semspect.store.exploration.analysis.tree;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

public class SubjectNode extends TreeNode2 {
    protected final TreeMap<String, String> labels;

    public SubjectNode(TreeMap<String, String> labels, long count, Collection<TreeNode2> children) {
        super(count, children);
        this.labels = labels;
    }

    public Map<String, String> getLabels() {
        return labels;
    }

    public Set<String> getKeys() {
        return labels.keySet();
    }

    public String firstKey() {
        // Returns the smallest key in the map's sort order. It throws NoSuchElementException when
        // labels is empty.
        return labels.keySet().iterator().next();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SubjectNode that = (SubjectNode) o;
        return labels.equals(that.labels);
    }

    @Override
    public int hashCode() {
        return Objects.hash(labels);
    }

    @Override
    public String toString() {
        String key = firstKey();
        // Prints the value stored under the first key, then the count in brackets, as in "Person
        // [12]".
        return getLabels().getOrDefault(key, key) + " ["+ count + "]";
    }
}
