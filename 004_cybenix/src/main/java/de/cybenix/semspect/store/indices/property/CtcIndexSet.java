package de.cybenix.semspect.store.indices.property;

import de.cybenix.semspect.store.indices.PositionedIndex;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

/**
 * The two CtC index maps as read from the head of a CtC indices file: first the PSO map, then the
 * POS map.
 */
public class CtcIndexSet {

	private final Long2ObjectOpenHashMap<PositionedIndex> firstIndices;
	private final Long2ObjectOpenHashMap<PositionedIndex> secondIndices;

	public CtcIndexSet(Long2ObjectOpenHashMap<PositionedIndex> firstIndices,
			Long2ObjectOpenHashMap<PositionedIndex> secondIndices) {
		this.firstIndices = firstIndices;
		this.secondIndices = secondIndices;
	}

	public Long2ObjectOpenHashMap<PositionedIndex> getFirstIndices() {
		return firstIndices;
	}

	public Long2ObjectOpenHashMap<PositionedIndex> getSecondIndices() {
		return secondIndices;
	}
}
