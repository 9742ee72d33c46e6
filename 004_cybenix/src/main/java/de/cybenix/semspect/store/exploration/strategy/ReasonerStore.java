package de.cybenix.semspect.store.exploration.strategy;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

/**
 * The outgoing and incoming edge counts that a BitmapExploration builds for a center, each keyed
 * by representative vertex and then by property.
 */
class ReasonerStore {

    private final Long2ObjectOpenHashMap<Long2LongOpenHashMap> outgoingEdges;
    private final Long2ObjectOpenHashMap<Long2LongOpenHashMap> incomingEdges;

    ReasonerStore(Long2ObjectOpenHashMap<Long2LongOpenHashMap> outgoingEdges,
                  Long2ObjectOpenHashMap<Long2LongOpenHashMap> incomingEdges) {
        this.outgoingEdges = outgoingEdges;
        this.incomingEdges = incomingEdges;
    }

    public Long2ObjectOpenHashMap<Long2LongOpenHashMap> getOutgoingEdges() {
        return outgoingEdges;
    }

    public Long2ObjectOpenHashMap<Long2LongOpenHashMap> getIncomingEdges() {
        return incomingEdges;
    }
}
