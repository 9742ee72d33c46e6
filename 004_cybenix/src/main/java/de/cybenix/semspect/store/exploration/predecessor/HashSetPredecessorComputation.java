/*
 * Computes predecessor counts by first gathering every connection between the subject and object
 * classes as a distinct packed pair in a hash set, then grouping the pairs by source. From the
 * groups it builds a count-per-source PackedPairList sorted by id and the set of connected ids.
 * While it stays within maxMapSize it also builds a map from source to connected ids. Sources
 * failing the optional count filter are left out of the list and the map.
 */
package de.cybenix.semspect.store.exploration.predecessor;

import de.cybenix.core.index.triples.PairRole;
import de.cybenix.bitmap.quad.PositionedQuad;
import de.cybenix.util.LongPairs;
import de.cybenix.relation.PackedPairList;
import de.cybenix.relation.SortState;
import de.cybenix.semspect.store.query.connection.ConnectionCounts;
import de.cybenix.semspect.store.query.connection.ConnectionFinder;
import de.cybenix.semspect.store.query.ConjunctivePredecessorCountFilter;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import de.cybenix.utils.function.IntIntBiConsumer;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import org.eclipse.rdf4j.model.IRI;

/**
 * Computes the predecessors by first collecting all connection pairs in a hash set.
 */
public class HashSetPredecessorComputation extends PredecessorComputation {

	private final ConnectionFinder store;
	private final IRI subject;
	private final IRI object;
	@Nullable private final Set<Long> subjectIds;
	@Nullable private final Set<Long> objectIds;
	private final PairRole direction;
	private final long limit;
	private final int maxMapSize;
	@Nullable
	private final Predicate<PositionedQuad> filter;
	@Nullable
	private final ConjunctivePredecessorCountFilter valueFilter;
	private final boolean includeDuplicates;

	public HashSetPredecessorComputation(ConnectionFinder store, IRI subject, IRI object,
			@Nullable Set<Long> subjectIds, @Nullable Set<Long> objectIds,
			PairRole direction, long limit, int maxMapSize, @Nullable Predicate<PositionedQuad> filter,
			@Nullable ConjunctivePredecessorCountFilter valueFilter, boolean includeDuplicates) {
		this.store = store;
		this.subject = subject;
		this.object = object;
		this.subjectIds = subjectIds;
		this.objectIds = objectIds;
		this.direction = direction;
		this.limit = limit;
		this.maxMapSize = maxMapSize;
		this.filter = filter;
		this.valueFilter = valueFilter;
		this.includeDuplicates = includeDuplicates;
		
		
	}
	
	@Override
	public PredecessorResult compute() {
		ConnectionCounts sizes = store.computeSizes(subject, object, subjectIds, objectIds, direction);
		int uniqueEdges = sizes.getObjectCount();
		int uniquePredecessors = sizes.getSubjectCount();

		// Sized to the larger of the two counts from computeSizes. Identical pairs collapse in the
		// set, so each count below counts distinct partners.
		LongOpenHashSet unpackedPredecessors = new LongOpenHashSet(Math.max(uniquePredecessors, uniqueEdges));
		store.iterateConnections(subject, object, subjectIds, objectIds, direction, limit, includeDuplicates, false, filter).forEachRemaining(quad -> {
			long unpacked;
			// The pair order flips with direction so that high32 below always yields the side
			// being counted and low32 the side it connects to.
			if (direction.equals(PairRole.SUBJECT)) {
				unpacked = LongPairs.pack(quad.getSubject(), quad.getObject());
			} else {
				unpacked = LongPairs.pack(quad.getObject(), quad.getSubject());
			}
			unpackedPredecessors.add(unpacked);
		});

		/*
		 * Gather counts for every source
		 */

		LongOpenHashSet childIds = new LongOpenHashSet(uniqueEdges);
		// source => count
		Int2IntOpenHashMap edgeIndex = new Int2IntOpenHashMap(uniquePredecessors);

		Long2ObjectOpenHashMap<LongOpenHashSet> edgesForEdge = new Long2ObjectOpenHashMap<>(uniquePredecessors);

		LongIterator iterator = unpackedPredecessors.iterator();
		long packedLong;

		while (iterator.hasNext()) {
			packedLong = iterator.nextLong();

			int subjectSource = (int) LongPairs.high32(packedLong);
			int objectId = (int) LongPairs.low32(packedLong);
			childIds.add(objectId);
			edgeIndex.addTo(subjectSource, 1);

			// Once the map holds more than maxMapSize keys it is dropped for good and the result
			// carries no map. With maxMapSize 2 a third key is still added, and the next pair
			// discards the map.
			if (edgesForEdge != null && edgesForEdge.size() <= maxMapSize) {
				edgesForEdge.computeIfAbsent(subjectSource, v -> new LongOpenHashSet())
						.add(objectId);
			} else {
				edgesForEdge = null;
			}

		}

		PackedPairList index = new PackedPairList((byte) 32,
				edgeIndex.size());

		// Effectively final copy, so the lambda can use the possibly null map.
		Long2ObjectOpenHashMap<LongOpenHashSet> finalAncestorsForObject = edgesForEdge;
		edgeIndex.forEach((IntIntBiConsumer) (key, value) -> {
			// conjunctive predecessor count filtering
			if (valueFilter != null) {
				// A source whose count fails the filter goes neither into the index nor into the
				// map, but childIds keeps its partners.
				if (valueFilter.containsCount(value)) {
					// Pairs are stored as (count, id), and the result reads the right value back
					// as node ids.
					index.add(value, key);
				} else {
					if (finalAncestorsForObject != null) {
						finalAncestorsForObject.remove((long) key);
					}
				}
			} else {
				index.add(value, key);
			}
		});

		// Sorting by id and recording that order in the sort state lets consumers of the index
		// rely on it.
		index.sortByRight();
		index.setSortState(SortState.RIGHT_VALUE);

		return new PredecessorResult(childIds, index, (Map) edgesForEdge);
	}

}
