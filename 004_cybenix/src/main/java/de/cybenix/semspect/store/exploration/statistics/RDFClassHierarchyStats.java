/*
 * Summarizes the shape of a class hierarchy: the number of class ids, the number of alias keys,
 * the depth, and distributions of class ids per node and subnodes per node, both overall and per
 * level. The public constructor stores the hierarchy and calls init, so all values are computed
 * once and the getters only return them. The per-level lists hold one entry per level from 1 to
 * the depth, each tagged with its level number.
 */
package de.cybenix.semspect.store.exploration.statistics;

import de.cybenix.classhierarchy.RdfClassHierarchy;
import de.cybenix.classhierarchy.ClassNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

public class RDFClassHierarchyStats {
    private transient RdfClassHierarchy rch;
    private long numberOfRDFClasses;
    private long numberOfRDFClassNodesInHierarchy;
    private int hierarchyDepth;
    private DescriptiveStats rdfClassesPerNode;
    private DescriptiveStats childrenPerRDFClassNode;
    private List<HierarchyLevelWithValue> rdfClassNodesPerLevel;
    private List<HierarchyLevelWithValue> rdfClassesPerNodePerLevel;

    /**
     * Skips init and leaves every field at its default; it must be visible to the subclass, whose
     * no-argument constructor calls it implicitly.
     */
    protected RDFClassHierarchyStats() {
    }

    public RDFClassHierarchyStats(final RdfClassHierarchy rch) {
        this.rch = rch;

        init();
    }

    private void init() {
        numberOfRDFClasses = rch.getAllIds().size();
        // Counts alias keys rather than distinct nodes, so a node with several aliases counts more
        // than once.
        numberOfRDFClassNodesInHierarchy = rch.getNodesByAlias().keySet().size();
        hierarchyDepth = rch.getHierarchyDepth();

        // Compute the statistics per hierarchy level
        rdfClassNodesPerLevel = new ArrayList<>(hierarchyDepth);
        rdfClassesPerNodePerLevel = new ArrayList<>(hierarchyDepth);
        // Levels run from 1 up to and including the depth; a depth of 0 leaves both lists empty.
        for (int i = 1; i <= hierarchyDepth; i++) {
            // Class nodes on this level
            final var classNodesPerLevel = rch.getNodesBetweenDepths(i, i);
            // The node count for the level is wrapped as a single sample, so its mean, minimum and
            // maximum all equal that count; 7 nodes on level 2 give a one-value sample of 7.
            rdfClassNodesPerLevel.add(new HierarchyLevelWithValue(i, new DescriptiveStats(new DescriptiveStatistics(new double[] { classNodesPerLevel.size() }))));

            // Number of classes per class node per level
            final var classNodesPerLevelCounts = classNodesPerLevel.stream().map(ClassNode::getIds).mapToDouble(Set::size).toArray();
            // One sample per node on the level, the number of class ids it holds; an empty level
            // gives an empty array, whose commons-math mean is NaN.
            final DescriptiveStatistics classesPerNodeDescriptiveStats = new DescriptiveStatistics(classNodesPerLevelCounts);
            rdfClassesPerNodePerLevel.add(new HierarchyLevelWithValue(i, new DescriptiveStats(classesPerNodeDescriptiveStats)));
        }

        // Number of classes per node
        final var classesPerNodeCounts = rch.getNodesByAlias()
                .values()
                .stream()
                .map(ClassNode::getIds)
                .mapToDouble(Set::size)
                .toArray();
        // Built from the map's values, one per alias key, so the sample count equals
        // numberOfRDFClassNodesInHierarchy.
        final DescriptiveStatistics classesPerNodeDescriptiveStats = new DescriptiveStatistics(classesPerNodeCounts);
        rdfClassesPerNode = new DescriptiveStats(classesPerNodeDescriptiveStats);

        // Number of children per class node
        final var childrenPerClassNodeCounts = rch.getNodesByAlias()
                .values()
                .stream()
                .map(ClassNode::getSubNodes)
                .mapToDouble(Set::size)
                .toArray();
        // Leaf nodes contribute 0 subnodes each, so they are part of this distribution.
        final DescriptiveStatistics childrenPerClassNodeDescriptiveStats = new DescriptiveStatistics(childrenPerClassNodeCounts);
        childrenPerRDFClassNode = new DescriptiveStats(childrenPerClassNodeDescriptiveStats);
    }

    public long getNumberOfRDFClasses() {
        return numberOfRDFClasses;
    }

    public long getNumberOfRDFClassNodesInHierarchy() {
        return numberOfRDFClassNodesInHierarchy;
    }

    public int getHierarchyDepth() {
        return hierarchyDepth;
    }

    public DescriptiveStats getChildrenPerRDFClassNode() {
        return childrenPerRDFClassNode;
    }

    public List<HierarchyLevelWithValue> getRdfClassNodesPerLevel() {
        return rdfClassNodesPerLevel;
    }

    public List<HierarchyLevelWithValue> getRdfClassesPerNodePerLevel() {
        return rdfClassesPerNodePerLevel;
    }

    public DescriptiveStats getRdfClassesPerNode() {
        return rdfClassesPerNode;
    }
}
