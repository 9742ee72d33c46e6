/*
 * Counts and collects the hierarchy nodes that reach a subject by walking bitmap sets from each
 * root. A subject's raw position in a node's set is turned, via rank, into its position in a
 * subnode's set. The walk enters a subnode only when the graph names this node as that subnode's
 * parent. countMatches raises a counter for each node reached, and findMatching gathers the
 * reached nodes.
 */
package de.cybenix.semspect.store.exploration.histogram;

import de.cybenix.bitset.SubBitmapSet;
import de.cybenix.dictionary.build.TermDictionary;
import de.cybenix.hierarchy.BitmapSetHierarchy;
import de.cybenix.hierarchy.HierarchyNode;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.semspect.store.exploration.categories.UserDefinedCategoryManager;

import java.util.Set;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

public class ClosureCollector extends VisitCollector {

    /**
     * The same object as the model held by the base class, kept here under its concrete type so
     * its bitmap sequences can be read.
     */
    private final BitmapSetHierarchy graph;


    public ClosureCollector(TermDictionary dictionary, Set<Long> subjects, BitmapSetHierarchy graph, UserDefinedCategoryManager categoryManager, Set<Long> selected) {
        super(dictionary, subjects, graph, categoryManager, selected);
        this.graph = graph;
    }

    public ClosureCollector(TermDictionary dictionary, Set<Long> subjects, BitmapSetHierarchy graph, Set<Long> selected) {
        super(dictionary, subjects, graph, selected);
        this.graph = graph;
    }

    @Override
    protected void countMatches(long subject) {
        for (ClassNode node : model.getRootNodes()) {
            visitNode(subject, node);
        }
    }

    @Override
    protected Set<ClassNode> findMatching(long subject) {
        Set<ClassNode> nodes = new UnifiedSet<>();
        for (ClassNode node : model.getRootNodes()) {
            visitNodeInto(subject, node, nodes);
        }
        return nodes;
    }

    @Override
    protected void visitNode(long subject, ClassNode node) {
        // The subject is lowered by one before it is tested as a raw position. For example,
        // subject 5 is looked up at raw position 4 in each root's set.
        countReachable(subject - 1, node);
    }

    private void countReachable(long subject, ClassNode node) {
        // Throws ClassCastException if the graph returns any other kind of sequence for this node.
        final SubBitmapSet set = (SubBitmapSet) graph.getBitSequence(node);

        // When the position is absent, the whole subtree under this node is skipped.
        if (set.containsRaw(subject)) {

            //  increment
            Long val = counters.putIfAbsent(node.getFirstId(), 1L);
            if (val != null) {
                counters.put(node.getFirstId(), val + 1);
            }

            for (ClassNode subNode : node.getSubNodes()) {
                //  only follow subnodes whose parent in the graph is this node
                if (node.equals(((HierarchyNode) graph.getNode(subNode)).getNodeClass())) {

                    //  position of the subject within the subnode's set
                    long absolute = set.rank(subject);
                    countReachable(absolute - 1, subNode);
                }
            }
        }
    }

    @Override
    protected void visitNodeInto(long subject, ClassNode node, Set<ClassNode> nodes) {
        collectReachable(subject - 1, node,  nodes);
    }

    /**
     * Performs the same walk as countReachable, but adds each reached node to the given set
     * instead of counting it.
     */
    protected void collectReachable(long subject, ClassNode node, Set<ClassNode> nodes) {
        final SubBitmapSet set = (SubBitmapSet) graph.getBitSequence(node);

        if (set.containsRaw(subject)) {

            nodes.add(node);

            for (ClassNode subNode : node.getSubNodes()) {
                //  only follow subnodes whose parent in the graph is this node
                if (node.equals(((HierarchyNode) graph.getNode(subNode)).getNodeClass())) {

                    //  position of the subject within the subnode's set
                    long absolute = set.rank(subject);
                    collectReachable(absolute - 1, subNode, nodes);

                }
            }
        }
    }
}
