/*
 * Holds fixed thresholds and stateless static helpers that derive ratios and counts from the
 * exploration statistics, the class hierarchy and the CtC and PV indices. Each helper reads only
 * what is passed in. The CtC helpers work as a chain: a class id is resolved to its ClassNode
 * through the indices' context, the node's first id stands for the node, and the id-based overload
 * counts the index pairs between the two ids in both directions.
 */
package de.cybenix.semspect.store.exploration.statistics;

import com.google.common.collect.Streams;

import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.index2.RepresentativeIndex;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.rdf.InverseMode;
import de.cybenix.semspect.store.indices.property.CtcIndices;
import de.cybenix.semspect.store.indices.property.PvIndices;

public class SemSpectHeuristicValues {

    public static final int JOIN_HASH_SET_THRESHOLD = 500;
    public static final int FETCH_INDEX_IDS_THRESHOLD = 3_000_000;
    public static final int JOIN_NUMBER_OF_CTC_INDICES_THRESHOLD = 50;
    public static final int STRING_FILTER_HASH_SET_THRESHOLD = 3_000;
    public static final int COMPARABLE_FILTER_HASH_SET_THRESHOLD = 1_000;
    public static final double SORTING_THRESHOLD_PROPORTION_OF_INSTANCES = 0.1;
    public static final long SORTING_THRESHOLD_NUMBER_OF_INSTANCES = 10_000;
    public static final double REACHABLE_CATEGORIES_THRESHOLD_PROPORTION_OF_INSTANCES = 0.1;
    public static final long REACHABLE_CATEGORIES_THRESHOLD_NUMBER_OF_INSTANCES = 5_000;
    public static final long REACHABLE_CATEGORIES_NUMBER_OF_CTC_INDICES_THRESHOLD = 20;

    /**
     * Floating-point division of the alias-key count by the maximum class id: 200 keys and a
     * maximum id of 400 give 0.5, while a maximum of 0 gives Infinity, or NaN if the count is also
     * 0.
     */
    public static double getNumClassNodesToNumRepresentativesRatio(final SemSpectExplorationStats stats,
                                                                   final RepresentativeIndex representativeIDManager) {
        return (double) stats.getRDFClassHierarchyStats().getNumberOfRDFClassNodesInHierarchy() / representativeIDManager.getMaxClassId();
    }

    /**
     * Reciprocal of the largest number of representatives on any node: a maximum of 4 gives 0.25,
     * and a maximum of 0 gives Infinity.
     */
    public static double getMaximumNumberOfRepresentativesPerClassNodesFactor(final SemSpectExplorationStats stats) {
        return 1d/stats.getPVIndicesStats().getIndicesIDManagerStats().getRepresentativesPerRDFClassNode().getMax();
    }

    /**
     * Share of a class node's instances that the subset size represents: 50 of 200 gives 0.25, and
     * an empty instance set gives Infinity, or NaN when subset is 0.
     */
    public static double subsetOfInstancesToTotalNumberOfInstancesRatio(final int subset,
                                                                        final AbstractHierarchy rdfClassHierarchy,
                                                                        final ClassNode rdfClass) {
        return (double) subset / rdfClassHierarchy.getNode(rdfClass).size();
    }

    /**
     * Gives the same result as estimatedNumberOfCtCIndicesBetweenRDFClassIDs, since both resolve
     * the nodes and then count the pairs between their first ids.
     */
    public static long estimatedNumberOfCtCIndicesBetweenRDFClasses(final long rdfClassID1,
                                                                    final long rdfClassID2,
                                                                    final CtcIndices ctcIndices) {
        final ClassNode classNode1 = ctcIndices.getContext().getNodesById().get(rdfClassID1);
        final ClassNode classNode2 = ctcIndices.getContext().getNodesById().get(rdfClassID2);
        return estimatedNumberOfCtCIndicesBetweenRDFClassNodes(classNode1, classNode2, ctcIndices);
    }

    /**
     * Counts by walking every pair the iterator yields, inverse and non-inverse alike, so the cost
     * grows with the number of pairs rather than being a single lookup.
     */
    public static long estimatedNumberOfCtCIndicesBetweenRDFClassNodes(final long nodeID1,
                                                                       final long nodeID2,
                                                                       final CtcIndices ctcIndices) {
        return Streams.stream(ctcIndices.getIndicesIDManager().iteratePairs(nodeID1, nodeID2, InverseMode.NON_INVERSE_AND_INVERSE))
                .count();
    }

    public static long estimatedNumberOfCtCIndicesBetweenRDFClassIDs(final long rdfClassID1,
                                                                     final long rdfClassID2,
                                                                     final CtcIndices ctcIndices) {
        final ClassNode classNode1 = ctcIndices.getContext().getNodesById().get(rdfClassID1);
        final ClassNode classNode2 = ctcIndices.getContext().getNodesById().get(rdfClassID2);

        return estimatedNumberOfCtCIndicesBetweenRDFClassNodes(classNode1.getFirstId(), classNode2.getFirstId(), ctcIndices);
    }

    public static long estimatedNumberOfCtCIndicesBetweenRDFClassNodes(final ClassNode rdfClass1,
                                                                       final ClassNode rdfClass2,
                                                                       final CtcIndices ctcIndices) {
        // Each node is reduced to its first id, and any other ids on the node are ignored.
        final long rdfClassID1 = rdfClass1.getFirstId();
        final long rdfClassID2 = rdfClass2.getFirstId();

        return estimatedNumberOfCtCIndicesBetweenRDFClassNodes(rdfClassID1, rdfClassID2, ctcIndices);
    }

    /**
     * Counts the same inverse and non-inverse pairs, but builds the full collection first and
     * returns its size as a double.
     */
    public static double numberOfCtCIndices(final ClassNode rdfClass1,
                                            final ClassNode rdfClass2,
                                            final CtcIndices ctcIndices) {
        final long rdfClassID1 = rdfClass1.getFirstId();
        final long rdfClassID2 = rdfClass2.getFirstId();

        return ctcIndices.getIndicesIDManager().collectPairsBetween(rdfClassID1, rdfClassID2, InverseMode.NON_INVERSE_AND_INVERSE).size();
    }

    public static double numberOfPVIndicesForRDFClassNode(final ClassNode node,
                                                          final PvIndices pvIndices) {
        // Size of the PV index collection held for the node, widened to double.
        return pvIndices.getIndicesIDManager().indexesOfNodeObject(node).size();
    }
}
