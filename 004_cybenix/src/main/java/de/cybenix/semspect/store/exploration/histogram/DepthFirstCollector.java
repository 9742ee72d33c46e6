/*
 * Counts and collects the hierarchy nodes whose subject sets hold a subject. It walks depth first
 * from the roots and stops below any node that lacks the subject. The inherited visited set is
 * replaced at the start of each subject's walk, so a node reachable from several parents is tested
 * only once per subject. countMatches drives visitNode for counting, and findMatching drives
 * visitNodeInto for gathering nodes.
 */
package de.cybenix.semspect.store.exploration.histogram;

import de.cybenix.dictionary.build.TermDictionary;
import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.hierarchy.EmptyKeyedLongSet;
import de.cybenix.hierarchy.KeyedLongSet;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.semspect.store.exploration.categories.UserDefinedCategoryManager;

import java.util.Set;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

public class DepthFirstCollector extends VisitCollector {

    public DepthFirstCollector(TermDictionary dictionary, Set<Long> subjects, AbstractHierarchy model, UserDefinedCategoryManager categoryManager, Set<Long> selected) {
        super(dictionary, subjects, model, categoryManager, selected);
    }

    public DepthFirstCollector(TermDictionary dictionary, Set<Long> subjects, AbstractHierarchy model, Set<Long> selected) {
        super(dictionary, subjects, model, selected);
    }

    @Override
    protected void countMatches(long subject) {

        // A fresh set for each subject. Keeping the previous one would skip nodes already seen for
        // an earlier subject.
        visited = new UnifiedSet<>();
        for (ClassNode node : model.getRootNodes()) {
            visitNode(subject, node);
        }
    }

    @Override
    protected void visitNode(long subject, ClassNode node) {

        // The node is marked before its set is tested, so a node lacking the subject is not tested
        // again when reached from another parent.
        if (visited.contains(node)) return; //  node was previously visited
        visited.add(node);

        //  get set
        KeyedLongSet set = model.getNodes().getOrDefault(node, EmptyKeyedLongSet.emptyInstance());

        //  continue depth first
        if (set.contains(subject)) {
            //  increment
            Long val = counters.putIfAbsent(node.getFirstId(), 1L);
            if (val != null) {
                counters.put(node.getFirstId(), val + 1);
            }
            //  continue depth first
            for (ClassNode subNode : node.getSubNodes()) {
                // Descendants are visited only when this node holds the subject, so nodes below a
                // non-matching node are never reached from it.
                visitNode(subject, subNode);
            }
        }
    }

    @Override
    protected Set<ClassNode> findMatching(long subject) {

        Set<ClassNode> nodes = new UnifiedSet<>();
        // The same per-subject reset as in countMatches, since visitNodeInto uses the shared
        // visited field.
        visited = new UnifiedSet<>();
        for (ClassNode node : model.getRootNodes()) {
            visitNodeInto(subject, node, nodes);
        }
        return nodes;
    }

    @Override
    protected void visitNodeInto(long subject, ClassNode node, Set<ClassNode> nodes) {
        if (visited.contains(node)) return; //  node was previously visited
        // A node missing from the model's map gets an empty set through getOrDefault, so neither
        // it nor its subtree matches.
        visited.add(node);

        //  get set
        KeyedLongSet set = model.getNodes().getOrDefault(node, EmptyKeyedLongSet.emptyInstance());

        //  continue depth first
        if (set.contains(subject)) {
            nodes.add(node);
            //  continue depth first
            for (ClassNode subNode : node.getSubNodes()) {
                visitNodeInto(subject, subNode, nodes);
            }
        }
    }
}
