/*
 * Builds a forest of display nodes from a class hierarchy, keeping only the hierarchy nodes that
 * hold at least one selected id. collectNodes starts at each root, and buildNodes recurses into
 * subnodes. A node without selected ids is dropped, but its matching descendants are still found
 * and lifted to the level where it would have stood. Each kept node becomes a SubjectNode whose
 * children are NamedNodes for its categories, when a category manager is given, followed by the
 * SubjectNodes found below it.
 */
package de.cybenix.semspect.store.exploration.analysis.tree;

import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.classhierarchy.ClassHierarchy;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.semspect.store.exploration.categories.Category2;
import de.cybenix.semspect.store.exploration.categories.UserDefinedCategoryManager;
import de.cybenix.semspect.store.exploration.statistics.SemSpectExplorationStats;
import de.cybenix.semspect.store.indices.property.PropertyIndex;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

public class TreeBuilder {

    private final CompactDictionary dictionary;
    private final AbstractHierarchy classHierarchy;
    private final ClassHierarchy propertyHierarchy;
    private final PropertyIndex propertyIndex;
    private final UserDefinedCategoryManager categoryManager;
    /**
     * Reused across calls: collectNodes clears and refills it and returns this same set, so a
     * result held from an earlier call changes on the next one.
     */
    private Set<TreeNode2> nodes;
    /**
     * Set on every collectNodes call from whether a category manager was supplied, then read by
     * buildNodes.
     */
    private boolean hasAnnotations;
    /**
     * Class ids to show. It can be replaced through setSelected between builds.
     */
    private Set<Long> selected;
    private final SemSpectExplorationStats stats;
    private final Function<String, String> labeler;

    public TreeBuilder(CompactDictionary dictionary, AbstractHierarchy classHierarchy, Set<Long> selected, ClassHierarchy propertyHierarchy, PropertyIndex propertyIndex, @Nullable UserDefinedCategoryManager categoryManager, Function<String, String> labeler, SemSpectExplorationStats stats) {
        this.dictionary = dictionary;
        this.classHierarchy = classHierarchy;
        this.propertyHierarchy = propertyHierarchy;
        this.propertyIndex = propertyIndex;
        this.categoryManager = categoryManager;
        this.labeler = labeler;
        this.selected = selected;
        this.stats = stats;
        init();
    }

    private void init() {
        nodes = new UnifiedSet<>();
    }

    public Collection<TreeNode2> collectNodes() {
        hasAnnotations = categoryManager != null;
        nodes.clear();
        for (ClassNode node : classHierarchy.getRootNodes()) {
            nodes.addAll(buildNodes(node));
        }
        return nodes;
    }

    private Set<SubjectNode> buildNodes(ClassNode node) {

        //  skip if do not have selected ids
        if (selected.stream().noneMatch(i -> node.getIds().contains(i))) {
            // The node itself is dropped but its subtrees are still searched, so a selected
            // grandchild becomes a direct child of the nearest kept ancestor, or a root.
            Set<SubjectNode> subjects = new UnifiedSet<>();
            for (ClassNode subNode : node.getSubNodes()) {
                subjects.addAll(buildNodes(subNode));
            }
            return subjects;
        }

        //  one label per selected id of this node
        TreeMap<String, String> labels = new TreeMap<>();
        // Only this node's selected ids add labels. The map is keyed by the raw term, so two ids
        // with the same raw label collapse into one entry, and SubjectNode.firstKey gives the raw
        // label that sorts first.
        for (long id : node.getIds()) {
            if (!selected.contains(id)) continue;

            //  raw labels
            String rawLabel = dictionary.getTerm(id, TripleRole.OBJECT).toString();

            //  friendly
            String friendlyName = labeler.apply(rawLabel);

            labels.put(rawLabel, friendlyName);
        }
        // The count is the size the hierarchy reports for this node, whichever of its ids are
        // selected.
        int count = classHierarchy.getNode(node).size();
        Set<TreeNode2> children = new UnifiedSet<>();
        // The children set is handed to the node while still empty. The node keeps this same set,
        // so the category and subnode additions below show up in it.
        SubjectNode subjectNode = new SubjectNode(labels, count, children);

        //  annotation nodes
        if (hasAnnotations) {
            // Categories are looked up by the node's first id only. A node with no entry gets no
            // category children.
            Set<Category2> categories = categoryManager.getCategoriesByType().getOrDefault(node.getFirstId(), Collections.emptySet());
            for (Category2 name : categories) {
                NamedNode namedNode = toNamedNode(name);
                children.add(namedNode);
            }
        }

        //  subnodes
        for (ClassNode subNode : node.getSubNodes()) {
            children.addAll(buildNodes(subNode));
        }

        // A kept node returns only itself, because everything found below it is already attached
        // as its children.
        return Set.of(subjectNode);
    }

    private NamedNode toNamedNode(Category2 category2) {
        return new NamedNode(category2.getName(), category2.size());
    }

    /**
     * Maps dictionary ids to object strings. Duplicate strings collapse into one in the resulting
     * set.
     */
    private Set<String> toNames(Collection<Long> annos) {
        return annos.stream()
                .map(a -> dictionary.getObjectString(a).toString())
                .collect(Collectors.toSet());
    }

    /**
     * Takes effect on the next collectNodes call.
     */
    public void setSelected(Set<Long> selectedType) {
        this.selected = selectedType;
    }
}
