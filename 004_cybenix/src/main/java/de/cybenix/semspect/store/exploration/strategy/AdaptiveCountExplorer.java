/*
 * Chooses one of three counting strategies per request and hands the whole count to it. The three
 * counters are built once in the constructor from the same arguments and are reused for every
 * call. computeSubgraph asks selectCounter for a strategy, then forwards all five arguments
 * unchanged. The choice rests on the number of start instances, a subset ratio and an estimate of
 * CtC indices between the two classes; the object-side filter plays no part in it.
 */
package de.cybenix.semspect.store.exploration.strategy;

import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.semspect.store.query.connection.ConnectionFinder;
import de.cybenix.semspect.store.exploration.categories.UserDefinedCategoryManager;
import de.cybenix.semspect.store.exploration.statistics.SemSpectExplorationStats;
import de.cybenix.semspect.store.exploration.statistics.SemSpectHeuristicValues;
import de.cybenix.semspect.store.indices.ctc.BaseCtcIndex;
import de.cybenix.semspect.store.report.model.EdgeDirection;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;

import java.util.Set;

import javax.annotation.Nullable;

/**
 * Selects an appropriate class counter given the problem and estimates.
 */
public class AdaptiveCountExplorer extends ClassExplorationBase {
	/**
	 * Field initializers run after the superclass constructor returns, so indices must already be
	 * set by then.
	 */
	protected BaseCtcIndex indicesIDManager = indices.getIndicesIDManager();
	protected AbstractHierarchy ontology3 = (AbstractHierarchy) indices.getContext();
	protected SetIntersectionCounter intersectionCounter;
	protected MergedIteratorCounter mergedCounter;
	protected PerPropertyCounter perPropertyCounter;

	public AdaptiveCountExplorer(final ConnectionFinder connectionFinder,
	                             final boolean prefilterHierarchy,
	                             final SemSpectExplorationStats statistics,
	                             final UserDefinedCategoryManager userDefinedCategoryManager) {
		super(connectionFinder, prefilterHierarchy, userDefinedCategoryManager);
		intersectionCounter = new SetIntersectionCounter(connectionFinder, prefilterHierarchy, userDefinedCategoryManager);
		mergedCounter = new MergedIteratorCounter(connectionFinder, prefilterHierarchy, userDefinedCategoryManager);
		perPropertyCounter = new PerPropertyCounter(connectionFinder, prefilterHierarchy, userDefinedCategoryManager);
	}

	@Override
	public Long2LongOpenHashMap computeSubgraph(long subjectClassID, long objectClassID, EdgeDirection direction,
			@Nullable Set<Long> subjectInstances,
			@Nullable Set<Long> objectInstances) {

		return selectCounter(subjectClassID, objectClassID, subjectInstances)
				.computeSubgraph(subjectClassID, objectClassID, direction, subjectInstances, objectInstances);
	}

	/**
	 * Select the appropriate counting strategy based on properties of the problem.
	 *
	 * @param subjectClassID    class id of the subject class
	 * @param objectClassID     class id of the object class
	 * @param subjectInstances  the subject instances to start from, or null for all instances of the subject class
	 * @return a class counter
	 */
	private ClassExplorationBase selectCounter(long subjectClassID,
	                                           long objectClassID,
	                                           @Nullable Set<Long> subjectInstances) {
		// The class node is resolved from its alias id, and that one node feeds both the instance
		// count and the ratio heuristic.
		final ClassNode class1Node = ontology3.getNodesByAlias().get(subjectClassID);
		final int numInstances;
		// Without an explicit filter, every instance of the subject class counts as a start
		// instance.
		if (subjectInstances == null) {
			numInstances = ontology3.getNode(class1Node).size();
		} else {
			numInstances = subjectInstances.size();
		}
		double subsetOfInstancesRatio = SemSpectHeuristicValues.subsetOfInstancesToTotalNumberOfInstancesRatio(numInstances, ontology, class1Node);

		// Large start sets, or sets that are large relative to the class, skip the per-instance
		// intersection. For example, 3,000 start instances with a ratio of 0.05 go to
		// intersectionCounter. 6,000 instances, or a ratio of 0.2 at any size, go on to the index
		// estimate.
		if (numInstances > 5000 || subsetOfInstancesRatio > .1) {
			final long predictedCtCIndices = SemSpectHeuristicValues.estimatedNumberOfCtCIndicesBetweenRDFClassNodes(subjectClassID, objectClassID, indices);
			// More than 50 predicted indices favors one merged pass over all triples. 50 or fewer
			// favors querying each property separately, so an estimate of exactly 50 selects
			// perPropertyCounter.
			if (predictedCtCIndices > 50) {
				return mergedCounter;
			} else {
				return perPropertyCounter;
			}
		} else {
			return intersectionCounter;
		}
	}
}
