/*
 * Holds a neighbour map together with per-direction bitmaps and a seen set, in one of three modes
 * fixed at construction. In IN or OUT mode each key maps to a single neighbour id; in
 * BIDIRECTIONAL mode one long value carries an outgoing and an incoming neighbour, and outBits and
 * inBits record which ids arrived in each direction. addNode and addEdge feed these structures,
 * and the stream, iterator and degree methods read them back according to the mode.
 */
package de.cybenix.semspect.store.exploration.adjacency;

import de.cybenix.semspect.store.exploration.traversal.Direction;
import de.cybenix.semspect.store.report.model.EdgeDirection;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntConsumer;
import it.unimi.dsi.fastutil.ints.IntIterator;
import it.unimi.dsi.fastutil.ints.IntIterators;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongCollection;

import java.util.stream.IntStream;

import javax.annotation.Nullable;

import org.roaringbitmap.RoaringBitmap;

public class NeighbourIndex {

    // key: node, value: neighbour; in bidirectional mode the outgoing neighbour
    // is packed into the low bits and the incoming one into the high bits
    private final Long2LongOpenHashMap edges;

    private RoaringBitmap outBits;
    private RoaringBitmap inBits;
    private final RoaringBitmap seenKeys;

    private final Direction mode;
    /**
     * Nodes passed to addNode, in call order with duplicates kept; degree counts them in IN and
     * OUT mode, and allIds streams them first.
     */
    private final IntArrayList insertionOrder;

    /**
     * size is the expected entry count for the map; the direction bitmaps are created only in
     * BIDIRECTIONAL mode, which is also the only mode that touches them.
     */
    public NeighbourIndex(Direction mode, int size) {
        this.seenKeys = new RoaringBitmap();
        this.insertionOrder = new IntArrayList();
        this.mode = mode;
        this.edges = new Long2LongOpenHashMap(size);
        if (mode.equals(Direction.BIDIRECTIONAL)) {
            this.outBits = new RoaringBitmap();
            this.inBits = new RoaringBitmap();
        }
    }

    /**
     * Wraps the given map itself; in BIDIRECTIONAL mode outBits and inBits must be non-null
     * because addNode, addEdge, isOutgoing, isIncoming and degree use them, while the seen set and
     * insertion order start empty.
     */
    public NeighbourIndex(Long2LongOpenHashMap edges, @Nullable RoaringBitmap outBits, @Nullable RoaringBitmap inBits, Direction mode) {
        this.insertionOrder = new IntArrayList();
        this.seenKeys = new RoaringBitmap();
        this.edges = edges;
        this.outBits = outBits;
        this.inBits = inBits;
        this.mode = mode;
    }

    public void addNode(int node, EdgeDirection dir, boolean seen) {
        markSeen(node, dir, seen);
        this.insertionOrder.add(node);
        if (this.mode.equals(Direction.BIDIRECTIONAL)) {
            if (dir.equals(EdgeDirection.IN)) {
                this.inBits.add(node);
            } else {
                this.outBits.add(node);
            }
        }
    }

    public void addEdge(long key, long value, EdgeDirection dir, boolean seen) {
        markSeen((int) value, dir, seen);
        switch (this.mode) {
            case IN:
            case OUT:
                // A later edge for the same key replaces the earlier neighbour.
                this.edges.put(key, value);
                return;

            case BIDIRECTIONAL:
                // Only the low 32 bits of key are used here, unlike the full long in IN/OUT mode;
                // for a new key both calls run and OR-ing the shifted value with itself leaves it
                // unchanged, while for an existing key the new half is ORed into the stored pair.
                this.edges.computeIfAbsent((int) key, p -> PairPacking.shiftFor(value, dir));
                this.edges.computeIfPresent((int) key, (p, existing) -> PairPacking.shiftFor(value, dir) | existing);

                switch (dir) {
                    case OUT:
                        this.outBits.add((int) value);
                        return;
                    case IN:
                        this.inBits.add((int) value);
                        return;
                }
                return;
        }

    }

    private void markSeen(int node, EdgeDirection dir, boolean seen) {
        if (seen) {
            // Folding the direction into the sign bit lets one bitmap hold both directions of a
            // node: node 7 seen as IN is stored as 7 | 1 << 31.
            int nodeWithBit = DirectionBits.withDirection(node, dir);
            this.seenKeys.add(nodeWithBit);
        }
    }

    public boolean isSeen(int node, EdgeDirection dir) {
        int nodeWithBit = DirectionBits.withDirection(node, dir);
        return this.seenKeys.contains(nodeWithBit);
    }

    public void forEachNode(IntConsumer c) {
        this.edges.values().forEach((long v) -> {
            // Unlike neighboursOf, both halves are passed on even when they are zero.
            if (this.mode.equals(Direction.BIDIRECTIONAL)) {
                c.accept(PairPacking.lowBits(v));
                c.accept(PairPacking.highBits(v));
            } else {
                c.accept((int) v);
            }
        });
    }

    public IntIterator neighboursOf(long node) {
        if (this.mode.equals(Direction.BIDIRECTIONAL)) {
            // A missing key yields the map's default return value, 0 unless changed, and the p > 0
            // filter drops empty halves, so the iterator holds zero, one or two ids.
            int low = PairPacking.lowBits(this.edges.get(node));
            int high = PairPacking.highBits(this.edges.get(node));
            return IntIterators.asIntIterator(IntStream.of(low, high).filter(p -> p > 0).iterator());
        } else {
            // With no filter here, a missing key comes back as a one-element iterator of the
            // default return value.
            return IntIterators.singleton((int) this.edges.get(node));
        }
    }

    /**
     * In BIDIRECTIONAL mode the argument is read as a packed neighbour pair, not as a key: a
     * non-zero low half alone means OUT, a high half alone means IN, both mean BIDIRECTIONAL, and
     * an all-zero value throws IllegalStateException.
     */
    public Direction directionOf(long node) {
        switch (this.mode) {
            case IN:
                return Direction.IN;
            case OUT:
                return Direction.OUT;
            case BIDIRECTIONAL:
                int low = PairPacking.lowBits(node);
                int high = PairPacking.highBits(node);
                if (low != 0 && high == 0) {
                    return Direction.OUT;
                } else if (low == 0 && high != 0) {
                    return Direction.IN;
                } else if (low != 0 && high != 0) {
                    return Direction.BIDIRECTIONAL;
                }
        }
        throw new IllegalStateException();
    }

    public IntStream inboundIds() {
        switch (this.mode) {
            case IN:
                // Math.toIntExact throws ArithmeticException for any stored value outside the int
                // range.
                return this.edges.values().longStream().mapToInt(Math::toIntExact);
            case OUT:
                return IntStream.empty();
            case BIDIRECTIONAL:
                return this.edges.values().longStream().mapToInt(PairPacking::highBits).filter(p -> p > 0);
            default:
                throw new IllegalArgumentException("" + this.mode);
        }
    }

    public IntStream outboundIds() {
        switch (this.mode) {
            case IN:
                return IntStream.empty();
            case OUT:
                return this.edges.values().longStream().mapToInt(Math::toIntExact);
            case BIDIRECTIONAL:
                return this.edges.values().longStream().mapToInt(PairPacking::lowBits).filter(p -> p > 0);
            default:
                throw new IllegalArgumentException("" + this.mode);
        }
    }

    /**
     * Concatenates insertion-order nodes, then outbound ids, then inbound ids, without removing
     * duplicates.
     */
    public IntStream allIds() {
        return IntStream.concat(this.getInsertionOrder().intStream(),
                IntStream.concat(this.outboundIds(), this.inboundIds()));
    }

    public boolean isOutgoing(int candidate) {
        switch (this.mode) {
            case IN:
                return false;
            case OUT:
                return true;
            case BIDIRECTIONAL:
                return outBits.contains(candidate);
        }
        throw new IllegalStateException();
    }

    public boolean isIncoming(int candidate) {
        switch (this.mode) {
            case IN:
                return true;
            case OUT:
                return false;
            case BIDIRECTIONAL:
                return this.inBits.contains(candidate);
        }
        throw new IllegalStateException();
    }

    /**
     * Returns the live map, so changes made through it affect every query on this index.
     */
    public Long2LongOpenHashMap getEdges() {
        return this.edges;
    }

    public boolean hasEdge(long rawEdge) {
        return this.edges.containsKey(rawEdge);
    }

    public int edgeCount() {
        return this.edges.size();
    }

    public int degree() {
        switch (this.mode) {
            case IN:
            case OUT:
                return this.edges.size() + this.insertionOrder.size();
            case BIDIRECTIONAL:
                // Counts distinct ids per bitmap, so an id reached both ways counts twice; addNode
                // entries are included through the bitmaps rather than through insertionOrder.
                return this.inBits.getCardinality() + this.outBits.getCardinality();
        }
        throw new IllegalStateException();
    }

    public IntArrayList getInsertionOrder() {
        return insertionOrder;
    }

    public LongCollection getEdgeValues() {
        return this.edges.values();
    }
}
