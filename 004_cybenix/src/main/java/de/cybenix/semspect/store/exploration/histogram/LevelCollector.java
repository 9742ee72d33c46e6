/*
 * Counts and collects the hierarchy nodes holding a subject by scanning depth levels from the
 * deepest upward. When a node holds the subject, that node and all its descendants are credited at
 * once. The per-subject visited set keeps any node from being credited twice for the same subject.
 * countMatches and visitNode count, while findMatching and visitNodeInto gather nodes.
 */
package de.cybenix.semspect.store.exploration.histogram;

import de.cybenix.dictionary.build.TermDictionary;
import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.hierarchy.KeyedLongSet;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.semspect.store.exploration.categories.UserDefinedCategoryManager;

import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

public class LevelCollector extends VisitCollector {

    public LevelCollector(TermDictionary dictionary, Set<Long> subjects, AbstractHierarchy model, UserDefinedCategoryManager categoryManager, Set<Long> selected) {
        super(dictionary, subjects, model, categoryManager, selected);
    }

    public LevelCollector(TermDictionary dictionary, Set<Long> subjects, AbstractHierarchy model, Set<Long> selected) {
        super(dictionary, subjects, model, selected);
    }


    @Override
    protected void countMatches(long subject) {
        visited = new UnifiedSet<>();
        // Levels run from getHierarchyDepth down to 1, so level 0 is not scanned.
        for (int level = model.getHierarchyDepth(); level >= 1; level--) {
            for (ClassNode node : model.getNodesBetweenDepths(level, level)) {
                visitNode(subject, node);
            }
        }
    }

    @Override
    protected void visitNode(long subject, ClassNode node) {

        // A node already credited as the descendant of a deeper match returns at once. The add
        // changes nothing, because the node is already in the set.
        if (visited.contains(node)) {
            visited.add(node);
            return;
        }

        //  get set
        KeyedLongSet set = model.getNodes().get(node);

        // Uses get rather than getOrDefault, so a node missing from the model's map throws
        // NullPointerException here.
        if (set.contains(subject)) {

            // A match credits the node and each descendant not yet visited, whether or not the
            // descendant's own set holds the subject. A descendant already credited through an
            // earlier match is skipped.
            node.streamDescendantsAndSelf().forEach(descendant -> {

                //  already counted
                if (visited.contains(descendant)) return;

                //  not yet counted
                Long val = counters.putIfAbsent(descendant.getFirstId(), 1L);
                if (val != null) {
                    counters.put(descendant.getFirstId(), val + 1);
                }
                visited.add(descendant);
            });
        }

    }

    @Override
    protected Set<ClassNode> findMatching(long subject) {
        Set<ClassNode> nodes = new UnifiedSet<>();
        visited = new UnifiedSet<>();
        for (int level = model.getHierarchyDepth(); level >= 1; level--) {
            for (ClassNode node : model.getNodesBetweenDepths(level, level)) {
                visitNodeInto(subject, node, nodes);
            }
        }
        return nodes;
    }

    @Override
    protected void visitNodeInto(long subject, ClassNode node, Set<ClassNode> nodes) {
        // Skips a node already handled, or one already added as the descendant of an earlier
        // match.
        if (visited.contains(node) || nodes.contains(node)) {
            visited.add(node);
            return;
        }
        if (model.getNodes().get(node).contains(subject)) {
            // Adds the node and all its descendants without testing the descendants' own sets.
            nodes.addAll(node.streamDescendantsAndSelf().collect(Collectors.toList()));
        }
        visited.add(node);
    }
}
