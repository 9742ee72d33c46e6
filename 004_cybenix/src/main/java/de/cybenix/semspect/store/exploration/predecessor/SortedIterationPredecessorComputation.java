/*
 * Computes predecessors by streaming the connections between subject and object into a
 * PairIndexCollector, which yields the id set, the count index and, optionally, the grouping map.
 * compute passes the stored constructor arguments to collectPredecessors. collectPredecessors can
 * also be called directly with other arguments and uses only the store from the fields.
 */
package de.cybenix.semspect.store.exploration.predecessor;

import com.google.common.collect.Streams;

import de.cybenix.core.index.triples.PairRole;
import de.cybenix.bitmap.quad.PositionedQuad;
import de.cybenix.semspect.store.pairs.PairIndexCollector;
import de.cybenix.semspect.store.query.connection.ConnectionCounts;
import de.cybenix.semspect.store.query.connection.ConnectionFinder;
import de.cybenix.semspect.store.query.ConjunctivePredecessorCountFilter;

import java.util.Iterator;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.eclipse.rdf4j.model.IRI;

public class SortedIterationPredecessorComputation extends PredecessorComputation {

	private final ConnectionFinder store;
	private final IRI subject;
	private final IRI object;
	@Nullable
	private final Set<Long> subjectIds;
	@Nullable private final Set<Long> objectIds;
	private final PairRole direction;
	private final long limit;
	private final int maxChildren;
	@Nullable
	private final Predicate<PositionedQuad> filter;
	@Nullable
	private final ConjunctivePredecessorCountFilter valueFilter;
	private final boolean includeDuplicates;

	public SortedIterationPredecessorComputation(ConnectionFinder store, IRI subject, IRI object,
			@Nullable Set<Long> subjectIds, @Nullable Set<Long> objectIds,
			PairRole direction, long limit, int maxChildren, @Nullable Predicate<PositionedQuad> filter,
			@Nullable ConjunctivePredecessorCountFilter valueFilter, boolean includeDuplicates) {
		this.store = store;
		this.subject = subject;
		this.object = object;
		this.subjectIds = subjectIds;
		this.objectIds = objectIds;
		this.direction = direction;
		this.limit = limit;
		this.maxChildren = maxChildren;
		this.filter = filter;
		this.valueFilter = valueFilter;
		this.includeDuplicates = includeDuplicates;
	}

	@Override
	public PredecessorResult compute() {
		// Uses only the stored fields; the store is the one dependency collectPredecessors does
		// not take as a parameter.
		return collectPredecessors(subject, object, subjectIds, objectIds, direction, limit, maxChildren, filter, valueFilter,
				includeDuplicates);
	}

	/**
	 * Collects the connection pairs between subject and object into a
	 * {@link PredecessorResult}.
	 *
	 * @param subject     the subject IRI
	 * @param object      the object IRI
	 * @param subjectIds  subjectIds
	 * @param limit       limit for the iterator to stop after reaching.
	 */
	public PredecessorResult collectPredecessors(
			IRI subject, IRI object,
			@Nullable Set<Long> subjectIds, @Nullable Set<Long> objectIds,
			@Nonnull PairRole direction, long limit, int maxChildren, @Nullable Predicate<PositionedQuad> filter,
			@Nullable ConjunctivePredecessorCountFilter valueFilter, boolean includeDuplicates) {

		// Iterate the connections between subject/object
		Iterator<PositionedQuad> iterator = store.iterateConnections(
				subject, object, subjectIds, objectIds, direction,
				limit, includeDuplicates, true, filter
		);

		// Sizes
		ConnectionCounts sizes = store.computeSizes(
				subject, object, subjectIds, objectIds, direction);
		int uniqueEdges = sizes.getObjectCount();
		int uniquePredecessors = sizes.getSubjectCount();

		// The collector receives the same maxChildren limit and count filter that the hash-set
		// variant applies itself, plus the object and subject counts from computeSizes in that
		// order.
		PairIndexCollector collector = new PairIndexCollector(direction, uniqueEdges, uniquePredecessors, maxChildren, valueFilter);

		// Every quad from the iterator is handed to the collector as the consumer; nothing is read
		// from the collector until this finishes.
		Streams.stream(iterator).forEach(collector);

		// An empty groups value becomes null, so PredecessorResult derives node ids from the index
		// instead of from map keys.
		return new PredecessorResult(collector.getIds(), collector.getIndex(), collector.getGroups().orElse(null));
	}
}
