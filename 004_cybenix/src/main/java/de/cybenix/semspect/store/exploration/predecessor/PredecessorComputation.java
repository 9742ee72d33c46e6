/*
 * Chooses and builds a predecessor computation for a connection request. create maps
 * SORTED_ITERATION and HASH_SET directly to their classes. DYNAMICALLY_DETERMINED resolves the
 * subject and object IRIs to class ids and runs two size heuristics. It then calls create again
 * with the concrete approach it picked, so the recursion ends after one step.
 */
package de.cybenix.semspect.store.exploration.predecessor;

import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.core.index.triples.PairRole;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.bitmap.quad.PositionedQuad;
import de.cybenix.semspect.store.query.connection.ConnectionFinder;
import de.cybenix.semspect.store.query.ConjunctivePredecessorCountFilter;
import de.cybenix.semspect.store.exploration.statistics.SemSpectHeuristicValues;
import de.cybenix.semspect.store.indices.property.CtcIndices;

import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import org.eclipse.rdf4j.model.IRI;

/**
 * Computation of predecessors for connection array requests.
 */
public abstract class PredecessorComputation {
	
	public abstract PredecessorResult compute();
	
	public static PredecessorComputation create(PredecessorApproach approach,
			ConnectionFinder store, IRI subject, IRI object,
			@Nullable Set<Long> subjectIds, @Nullable Set<Long> objectIds,
			PairRole direction, long limit, int maxChildren, @Nullable Predicate<PositionedQuad> filter,
			@Nullable ConjunctivePredecessorCountFilter intFilter,
			boolean ignoreAdditionalEdges) {

		switch (approach) {
			case SORTED_ITERATION:
				return new SortedIterationPredecessorComputation(store, subject, object, subjectIds, objectIds, direction, limit, maxChildren, filter, intFilter,
						ignoreAdditionalEdges);
			case HASH_SET:
				return new HashSetPredecessorComputation(store, subject, object, subjectIds, objectIds, direction, limit, maxChildren, filter, intFilter,
						ignoreAdditionalEdges);
			case DYNAMICALLY_DETERMINED:
			    CtcIndices indices = store.getIndexAccess();

			    CompactDictionary dictionary = indices.getDictionary();
				// Both IRIs are looked up in the OBJECT role, as class ids.
				long subjectClassId = dictionary.getId((CharSequence) subject.toString(), TripleRole.OBJECT);
				long objectClassId = dictionary.getId((CharSequence) object.toString(), TripleRole.OBJECT);

				long estimatedNumberOfCtCIndicesBetweenRDFClassIDs =
						SemSpectHeuristicValues.estimatedNumberOfCtCIndicesBetweenRDFClassIDs(subjectClassId, objectClassId, indices);

				boolean smallAndSparse = isSmallAndSparse((AbstractHierarchy) indices.getContext(), indices.getDictionary(), subject, object, subjectIds, objectIds, indices);


				PredecessorApproach dynamicalApproach;
			    // Sorted iteration is chosen only when the class-level estimate is at most 50 and
			    // the pair is not small and sparse. An estimate of 30 with a non-sparse pair gives
			    // SORTED_ITERATION, while an estimate of 51 gives HASH_SET regardless.
			    if (estimatedNumberOfCtCIndicesBetweenRDFClassIDs<=50 && !smallAndSparse) {
					dynamicalApproach = PredecessorApproach.SORTED_ITERATION;
				} else {
					dynamicalApproach = PredecessorApproach.HASH_SET;
				}

			    return create(dynamicalApproach, store, subject, object, subjectIds, objectIds, direction, limit, maxChildren, filter, intFilter,
						ignoreAdditionalEdges);
			default:
				// A null approach never gets here, because switching on a null enum throws
				// NullPointerException.
				throw new IllegalArgumentException("Predecessor computation approach not supported: " + approach);
		}

	}

	private static boolean isSmallAndSparse(AbstractHierarchy context, CompactDictionary dict, IRI subject, IRI object, @Nullable Set<Long> subjectIds, @Nullable Set<Long> objectIds, CtcIndices indices) {
		long subjectClassId = dict.getId((CharSequence) subject.toString(), TripleRole.OBJECT);
		long objectClassId = dict.getId((CharSequence) object.toString(), TripleRole.OBJECT);

		// Given id sets take precedence over the full member set of the class node.
		Set<Long> subjectSet = subjectIds != null? subjectIds : context.getNodeById(subjectClassId);
		Set<Long> objectSet = objectIds != null? objectIds : context.getNodeById(objectClassId);

		// Only the smaller side is measured: with 100 given subject ids and an object class of
		// 10,000 members, nodesSize is 100 and the check continues.
		Set<Long> usedSet = (subjectSet.size() < objectSet.size()) ? subjectSet : objectSet;

		long nodesSize  = usedSet.size();
		if (nodesSize > 500) return false;


		// The first id of each class node serves as its representative for the node-level
		// estimate, which must stay below 50 for the pair to count as sparse.
		long subjectRepresentative = context.getNodesById().get(subjectClassId).getFirstId();
		long objectRepresentative = context.getNodesById().get(objectClassId).getFirstId();

		long estimatedNumberOfCtCIndicesBetweenRDFClassNodes =
		   SemSpectHeuristicValues.estimatedNumberOfCtCIndicesBetweenRDFClassNodes(subjectRepresentative, objectRepresentative, indices);

		return estimatedNumberOfCtCIndicesBetweenRDFClassNodes < 50;
	}

}
