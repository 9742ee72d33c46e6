/*
 * Computes figures over a property hierarchy once, in the constructor. These are the number of
 * distinct alias ids and the number of distinct alias-bearing nodes, both taken over all nodes and
 * their ancestors. They also include tallies of seven boolean flags on alias-bearing nodes, the
 * hierarchy depth, and the spreads of alias ids and sub-nodes per node. The counter names follow
 * property characteristics, but each counter is filled from the flag tested in init, so check that
 * mapping before relying on a name.
 */
package de.cybenix.semspect.store.exploration.statistics;

import de.cybenix.classhierarchy.ClassHierarchy;
import de.cybenix.classhierarchy.HierarchyNode;
import de.cybenix.classhierarchy.PropertyNode;

import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

public class PropertyHierarchyStats {

    private transient ClassHierarchy propertyHierarchy;

    /**
     * Counters start at 0, and init only adds to them.
     */
    private long numberOfProperties = 0L;
    private long numberOfPropertyNodes = 0L;

    private long numberOfSymmetricPropertyNodes = 0L;
    private long numberOfAsymmetricPropertyNodes = 0L;

    private long numberOfFunctionalPropertyNodes = 0L;
    private long numberOfInverseFunctionalPropertyNodes = 0L;
    private long numberOfTransitivePropertyNodes = 0L;

    private long numberOfReflexivePropertyNodes = 0L;
    private long numberOfIrreflexivePropertyNodes = 0L;


    private int hierarchyDepth;

    private DescriptiveStats propertiesPerNode;

    private DescriptiveStats childrenPerPropertyNode;

    private PropertyHierarchyStats() {
    }

    public PropertyHierarchyStats(ClassHierarchy propertyHierarchy) {
        this.propertyHierarchy = propertyHierarchy;
        init();
    }

    /**
     * Runs once, from the public constructor. It uses two node sources: getAllNodes for the counts
     * and tallies, and getAllNodeMap values for the two distributions.
     */
    private void init() {

        // Each element is an alias id, gathered from all nodes and their ancestors.
        // Equal ids collapse into one, so the result counts distinct alias ids.
        this.numberOfProperties = this.propertyHierarchy.getAllNodes()
                .stream()
                .flatMap(HierarchyNode::streamAncestorsAndSelf)
                .map(PropertyNode::getAliasIds)
                .flatMap(aliasIds -> aliasIds.stream())
                .collect(Collectors.toSet())
                .size();

        // Counts nodes, not alias ids, deduplicated through the set. For example, if A has aliases
        // and its child B has none, and both are in getAllNodes, then B is dropped and A is
        // counted once, even though it is reached from both.
        this.numberOfPropertyNodes = this.propertyHierarchy.getAllNodes()
                .stream()
                .flatMap(HierarchyNode::streamAncestorsAndSelf)
                .filter(propertyNode -> !propertyNode.getAliasIds().isEmpty())
                .collect(Collectors.toSet())
                .size();

        // Visits only the nodes in getAllNodes, without expanding ancestors. An ancestor that is
        // missing from that collection is counted above but not tallied here.
        this.propertyHierarchy.getAllNodes().forEach(propertyNode -> {
            // Nodes without alias ids are not counted
            if (propertyNode.getAliasIds().isEmpty()) {
                return;
            }
            // The flags are tested independently, so one node can raise several counters. The
            // mapping is: inverse-set goes to symmetric, merged to asymmetric, used-as-non-inverse
            // to functional, used-as-inverse to inverse-functional, marked to transitive, tagged
            // to reflexive, and flagged to irreflexive.
            if (propertyNode.isInverseSet()) {
                this.numberOfSymmetricPropertyNodes += 1;
            }
            if (propertyNode.isMergedFlag()) {
                this.numberOfAsymmetricPropertyNodes += 1;
            }
            if (propertyNode.isUsedAsNonInverse()) {
                this.numberOfFunctionalPropertyNodes += 1;
            }
            if (propertyNode.isUsedAsInverse()) {
                this.numberOfInverseFunctionalPropertyNodes += 1;
            }
            if (propertyNode.isMarked()) {
                this.numberOfTransitivePropertyNodes += 1;
            }
            if (propertyNode.isTagged()) {
                this.numberOfReflexivePropertyNodes += 1;
            }
            if (propertyNode.isFlagged()) {
                this.numberOfIrreflexivePropertyNodes += 1;
            }
        });

        this.hierarchyDepth = this.propertyHierarchy.getHierarchyDepth();

        // Unlike the counts above, this includes nodes with no alias ids, as 0 samples. For
        // example, nodes with 0, 1 and 2 aliases give a mean and median of 1.
        double[] propertiesPerNode = this.propertyHierarchy.getAllNodeMap().values().stream()
                .map(PropertyNode::getAliasIds)
                .mapToDouble(Set::size).toArray();
        this.propertiesPerNode = new DescriptiveStats(new DescriptiveStatistics(propertiesPerNode));

        // One sample per node, equal to the size of its sub-node set; a node with an empty set
        // contributes 0.
        double[] childrenPerPropertyNode = this.propertyHierarchy.getAllNodeMap().values().stream()
                .map(PropertyNode::getSubNodes)
                .mapToDouble(Set::size).toArray();
        this.childrenPerPropertyNode = new DescriptiveStats(new DescriptiveStatistics(childrenPerPropertyNode));

    }

    public long getNumberOfProperties() {
        return numberOfProperties;
    }

    public long getNumberOfPropertyNodes() {
        return numberOfPropertyNodes;
    }


    public long getNumberOfSymmetricPropertyNodes() {
        return numberOfSymmetricPropertyNodes;
    }

    public long getNumberOfAsymmetricPropertyNodes() {
        return numberOfAsymmetricPropertyNodes;
    }

    public long getNumberOfFunctionalPropertyNodes() {
        return numberOfFunctionalPropertyNodes;
    }

    public long getNumberOfInverseFunctionalPropertyNodes() {
        return numberOfInverseFunctionalPropertyNodes;
    }

    public long getNumberOfTransitivePropertyNodes() {
        return numberOfTransitivePropertyNodes;
    }

    public long getNumberOfReflexivePropertyNodes() {
        return numberOfReflexivePropertyNodes;
    }

    public long getNumberOfIrreflexivePropertyNodes() {
        return numberOfIrreflexivePropertyNodes;
    }

    public int getHierarchyDepth() {
        return hierarchyDepth;
    }

    public DescriptiveStats getPropertiesPerNode() {
        return propertiesPerNode;
    }

    public DescriptiveStats getChildrenPerPropertyNode() {
        return childrenPerPropertyNode;
    }
}
