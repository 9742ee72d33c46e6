/*
 * Base class for the display tree, where each node has a count and a collection of children.
 * flatten yields the node first, then every descendant in pre-order. toTreeString renders the
 * subtree as indented text with box-drawing connectors, one node per line, using each subclass's
 * toString.
 */
package de.cybenix.semspect.store.exploration.analysis.tree;

import java.util.Collection;
import java.util.Iterator;
import java.util.stream.Stream;

public abstract class TreeNode2 {

    protected final long count;
    protected final Collection<TreeNode2> children;

    public TreeNode2(long count, Collection<TreeNode2> children) {
        this.count = count;
        this.children = children;
    }

    public long getCount() {
        return count;
    }

    public Collection<TreeNode2> getChildren() {
        return children;
    }

    public Stream<TreeNode2> flatten() {
        return Stream.concat(
                Stream.of(this),
                children.stream().flatMap(TreeNode2::flatten)
        );
    }

    public String toTreeString() {
        StringBuilder sb = new StringBuilder();
        appendTree(sb, "", "");
        return sb.toString();
    }

    /**
     * prefix is printed before this node, and childrenPrefix is the indent passed down to its
     * children. The last child gets a corner connector and a blank continuation, the others a tee
     * and a vertical bar, giving for example: root, "├── a", "│   └── a1", "└── b".
     */
    void appendTree(StringBuilder sb, String prefix, String childrenPrefix) {
        sb.append(prefix);
        sb.append(this);
        sb.append('\n');
        Iterator<TreeNode2> it = getChildren().iterator();
        while (it.hasNext()) {
            TreeNode2 next = it.next();
            if (it.hasNext()) {
                next.appendTree(sb, childrenPrefix + "├── ", childrenPrefix + "│   ");
            } else {
                next.appendTree(sb, childrenPrefix + "└── ", childrenPrefix + "    ");
            }
        }
    }
}
