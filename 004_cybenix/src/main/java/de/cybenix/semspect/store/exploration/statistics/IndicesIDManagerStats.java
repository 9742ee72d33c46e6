/*
 * For each class node, counts the entries in the set that indexesOfNodeObject returns, treating
 * null as an empty set. It summarises those counts twice: once over all nodes, and once for each
 * hierarchy level from 1 up to the hierarchy depth. Everything is computed in the constructor. The
 * hierarchy and index references are transient, so only the DescriptiveStats and the per-level
 * list remain.
 */
package de.cybenix.semspect.store.exploration.statistics;

import de.cybenix.classhierarchy.RdfClassHierarchy;
import de.cybenix.semspect.store.indices.ctc.BaseCtcIndex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

public class IndicesIDManagerStats {

    private transient RdfClassHierarchy rdfClassHierarchy;
    private transient BaseCtcIndex indicesIDManager;

    private DescriptiveStats representativesPerRDFClassNode;
    private List<HierarchyLevelWithValue> representativesPerRDFClassNodePerLevel;


    public IndicesIDManagerStats(RdfClassHierarchy rdfClassHierarchy, BaseCtcIndex indicesIDManager) {
        this.rdfClassHierarchy = rdfClassHierarchy;
        this.indicesIDManager = indicesIDManager;
        init();
    }

    private IndicesIDManagerStats() {

    }

    private void init() {
        final var nodes = this.rdfClassHierarchy.getNodesByAlias().values();

        // One sample per node in the hierarchy. The null guard turns a node with no entry into a 0
        // sample instead of a NullPointerException from Set::size.
        double[] representativesPerRDFClassNode = nodes.stream()
                .map(this.indicesIDManager::indexesOfNodeObject)
                .map(it -> it == null ? Collections.<Integer>emptySet() : it)
                .mapToDouble(Set::size).toArray();
        this.representativesPerRDFClassNode = new DescriptiveStats(
                new DescriptiveStatistics(representativesPerRDFClassNode));
        this.representativesPerRDFClassNodePerLevel = new ArrayList<>();
        // Levels run from 1 up to and including the depth; a depth of 0 leaves the list empty.
        for (int i = 1; i <= this.rdfClassHierarchy.getHierarchyDepth(); i++) {
            // Passing the same value as both bounds selects exactly one level. A level with no
            // nodes produces NaN figures.
            final var nodesPerHierarchyLevel = this.rdfClassHierarchy.getNodesBetweenDepths(i, i);
            final var representativesPerRdfClassNodePerLevel = nodesPerHierarchyLevel.stream()
                    .map(this.indicesIDManager::indexesOfNodeObject)
                    .map(it -> it == null ? Collections.<Integer>emptySet() : it)
                    .mapToDouble(Set::size).toArray();
            final var descriptiveStats = new DescriptiveStats(
                    new DescriptiveStatistics(representativesPerRdfClassNodePerLevel)
            );
            // Pairs each level with its figures; the list is in ascending level order.
            final var statsWithHierarchyLevel = new HierarchyLevelWithValue(i, descriptiveStats);
            this.representativesPerRDFClassNodePerLevel.add(statsWithHierarchyLevel);
        }

    }

    public DescriptiveStats getRepresentativesPerRDFClassNode() {
        return representativesPerRDFClassNode;
    }
}
