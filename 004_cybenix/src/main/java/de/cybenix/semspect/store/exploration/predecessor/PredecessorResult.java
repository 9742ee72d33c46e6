package de.cybenix.semspect.store.exploration.predecessor;

import de.cybenix.util.CollectionFactory;
import de.cybenix.relation.PackedPairList;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Result of {@link PredecessorComputation#compute}.
 * 
 * <p>The result always contains a packed pair list. Optionally, it also contains
 * a map in {@link #ancestorsByNode} whose keys are the {@link #nodeIds}.
 */
public class PredecessorResult {

	private final Set<Long> sourceIds;
	private final PackedPairList ancestorIndex;
	private final Map<Long, Set<Long>> ancestorsByNode;
	private final Set<Long> nodeIds;

	/**
	 * Without a map, getAncestorsByNode returns null.
	 */
	public PredecessorResult(@Nonnull Set<Long> nodeIds, @Nonnull Set<Long> sourceIds, @Nonnull PackedPairList ancestorIndex) {
		this.nodeIds = nodeIds;
		this.sourceIds = sourceIds;
		this.ancestorIndex = ancestorIndex;
		this.ancestorsByNode = null;
	}

	public PredecessorResult(@Nonnull Set<Long> sourceIds, @Nonnull PackedPairList ancestorIndex, @Nullable Map<Long, Set<Long>> ancestorsByNode) {
		this.sourceIds = sourceIds;
		this.ancestorIndex = ancestorIndex;
		this.ancestorsByNode = ancestorsByNode;
		if (ancestorsByNode != null) {
			// nodeIds is the map's key set itself, so removing a map entry later also removes that
			// id from nodeIds.
			this.nodeIds = ancestorsByNode.keySet();
		} else {
			// Sized to the number of pairs. Repeated right values collapse into one id.
			this.nodeIds = CollectionFactory.newCompactLongSet(ancestorIndex.size());
			// The right half of each pair is the node id; the left half is its count.
			ancestorIndex.pairIterator().forEachRemaining(packedLong -> nodeIds.add(((de.cybenix.relation.LongPair) packedLong).getRight()));
		}
	}

	/**
	 * A packed list of count/id pairs, one per node.
	 */
	public PackedPairList getAncestorIndex() {
		return ancestorIndex;
	}
	
	/**
	 * The distinct ids on the other side of the collected pairs.
	 */
	public Set<Long> getSourceIds() {
		return sourceIds;
	}

	/**
	 * If returned, a map of node ids (keys) mapped to the ids connected to them (values).
	 * The order of this map is arbitrary.
	 * 
	 * <p>Note: This field may be null, e.g. when the map would have grown beyond
	 * `maxChildren` entries (see factory).
	 */
	public Map<Long, Set<Long>> getAncestorsByNode() {
		return ancestorsByNode;
	}

	/**
	 * All keys of {@link #getAncestorsByNode()} or the ids contained in
	 * {@link #getAncestorIndex()}.
	 */
	public Set<Long> getNodeIds() {
		return nodeIds;
	}

}
