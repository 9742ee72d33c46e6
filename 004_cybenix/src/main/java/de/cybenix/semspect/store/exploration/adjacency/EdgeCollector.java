/*
 * Gathers the edges of one fixed predicate that link two node lists, recording each statement
 * position with an outgoing or incoming flag in a FixedPredicateEdges. collect walks the target
 * list with collectOne, which checks positions against the neighbour index and, for CENTER or
 * PREDECESSOR roles, against the allowed centers. It walks the source list with collectFrom, which
 * follows edgeLookup from each source id; the sort direction sets the order of the two passes.
 * Both passes end in emit, which uses the shared emitted set so that each position and direction
 * pair is added at most once.
 */
package de.cybenix.semspect.store.exploration.adjacency;

import de.cybenix.bitmap.quad.OrderedQuad;
import de.cybenix.rdf.NodeRole;
import de.cybenix.rdf.SortDirection;
import de.cybenix.semspect.store.exploration.traversal.Direction;
import de.cybenix.semspect.store.indices.property.CtcIndices;
import de.cybenix.semspect.store.report.model.EdgeDirection;

import it.unimi.dsi.fastutil.ints.Int2ObjectFunction;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntConsumer;
import it.unimi.dsi.fastutil.ints.IntIterator;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongConsumer;

public class EdgeCollector {

    /**
     * Statement positions checked one by one in collectOne.
     */
    private final IntArrayList targetNodes;

    private final NeighbourIndex selection;

    private final IntOpenHashSet emitted;

    /**
     * Endpoints accepted in CENTER and PREDECESSOR mode; positions whose endpoints are all outside
     * this set are dropped.
     */
    private final IntOpenHashSet allowedCenters;

    /**
     * Gives, for a source id, the statement positions to test against that source in collectFrom.
     */
    private final Int2ObjectFunction<IntIterator> edgeLookup;

    /**
     * Decides whether positions are taken as they are (STATEMENT, RELATION) or matched against
     * endpoints (CENTER, PREDECESSOR).
     */
    private final NodeRole mode;

    private final CtcIndices statements;

    private final FixedPredicateEdges output;

    private final IntArrayList sourceNodes;

    private final ExplorationOptions options;

    public EdgeCollector(IntArrayList x, IntOpenHashSet centerSet, IntArrayList y, Int2ObjectFunction<IntIterator> function, CtcIndices statements, NodeRole mode, ExplorationOptions options) {
        targetNodes = x;
        allowedCenters = centerSet;
        this.statements = statements;
        selection = options.getNeighbourIndex();
        this.options = options;
        this.mode = mode;
        sourceNodes = y;
        edgeLookup = function;
        // Sized for one entry per source and target; more entries make the set grow.
        emitted = new IntOpenHashSet(sourceNodes.size() + targetNodes.size());
        // The predicate id is narrowed to int, and every entry in the output reports this
        // predicate.
        output = new FixedPredicateEdges((int) options.getPredicateId(), sourceNodes.size() + targetNodes.size());
    }

    public EdgeCollection collect(SortDirection direction) {
        // Ascending runs the target pass before the source lookups; any other direction runs it
        // after. Because emit drops duplicates, this order decides which pass records a pair first
        // and so the order of entries in the output.
        if (direction.equals(SortDirection.ASCENDING)) {
            targetNodes.iterator().forEachRemaining((IntConsumer) this::collectOne);
        }
        sourceNodes.intStream().forEach(leftId -> {
            IntIterator nodes = edgeLookup.get(leftId);
            collectFrom(nodes, leftId);
        });
        if (!direction.equals(SortDirection.ASCENDING)) {
            targetNodes.iterator().forEachRemaining((IntConsumer) this::collectOne);
        }
        return output;
    }

    private void collectFrom(IntIterator rightIds, int leftId) {
        while (rightIds.hasNext()) {
            int rightId = rightIds.nextInt();
            // Skips the endpoint check when this position was already emitted as outgoing.
            if (!emitted.contains(EdgeCollection.encode(rightId, EdgeDirection.OUT))) {
                if (hasOutgoing(leftId, rightId)) {
                    // The edge is kept only when the traversal allows outgoing edges. A pair
                    // rejected here is never marked, so a later source can still add it.
                    if (options.getTraversal().equals(Direction.BIDIRECTIONAL) || options.getTraversal().equals(Direction.OUT)) {
                        emit(rightId, EdgeDirection.OUT);
                    }
                }
            }
            if (!emitted.contains(EdgeCollection.encode(rightId, EdgeDirection.IN))) {
                if (hasIncoming(leftId, rightId)) {
                    // Same rule for incoming edges: only IN or BIDIRECTIONAL traversal lets them
                    // through.
                    if (options.getTraversal().equals(Direction.BIDIRECTIONAL) || options.getTraversal().equals(Direction.IN)) {
                        emit(rightId, EdgeDirection.IN);
                    }
                }
            }
        }
    }

    private void collectOne(int rightId) {
        switch (mode) {
            // In these modes each target position is emitted in every direction the neighbour
            // index records for it, with no center or traversal check.
            case STATEMENT:
            case RELATION:
                if (selection.isOutgoing(rightId)) {
                    emit(rightId, EdgeDirection.OUT);
                }
                if (selection.isIncoming(rightId)) {
                    emit(rightId, EdgeDirection.IN);
                }
                break;
            case PREDECESSOR:
            case CENTER:
                // Each endpoint of the position is tested; the edge is emitted only when the
                // endpoint is an allowed center and the direction check against that endpoint
                // passes.
                forEachEndpoint(rightId, mode, endpoint -> {
                    if (allowedCenters.contains((int) endpoint)) {
                        if (hasIncoming((int) endpoint, rightId)) {
                            emit(rightId, EdgeDirection.IN);
                        }
                        if (hasOutgoing((int) endpoint, rightId)) {
                            emit(rightId, EdgeDirection.OUT);
                        }
                    }
                });
                break;
            // Other roles add nothing from the target list.
            default:
                break;
        }
    }

    /**
     * The encoded pair is recorded so later collectFrom calls skip it, and a pair already emitted
     * is not added again.
     */
    private void emit(int index, EdgeDirection direction) {
        int encoded = EdgeCollection.encode(index, direction);
        // The set holds encoded values, so position 5 outgoing (5) and position 5 incoming (5 with
        // the top bit set) are tracked separately.
        if (emitted.add(encoded)) {
            output.add(index, direction.equals(EdgeDirection.OUT));
        }
    }

    /**
     * Passes to the consumer the nodes at the far side of the statement at rightId. With CENTER,
     * the object of an outgoing statement and the subject of an incoming one are passed; other
     * roles except RELATION pass the opposite ends, and RELATION passes the predicate.
     */
    private void forEachEndpoint(int rightId, NodeRole relevant, LongConsumer endpoints) {
        OrderedQuad path = statements.rebasePath(rightId, options.getPredicateId());
        boolean out = selection.isOutgoing(rightId);
        boolean in = selection.isIncoming(rightId);
        if (relevant.equals(NodeRole.RELATION)) {
            endpoints.accept(path.getPredicate());
        } else {
            if (out) {
                endpoints.accept(relevant.equals(NodeRole.CENTER) ? path.getObject() : path.getSubject());
            }
            if (in) {
                endpoints.accept(relevant.equals(NodeRole.CENTER) ? path.getSubject() : path.getObject());
            }
        }
    }

    /**
     * For RELATION and STATEMENT every pair counts. Otherwise the position must be marked
     * incoming, and leftId must equal the subject in CENTER mode or the object in the other modes.
     * For example, in CENTER mode a statement s p o matches a leftId of s.
     */
    private boolean hasIncoming(int leftId, int index) {
        if (mode.equals(NodeRole.RELATION) || mode.equals(NodeRole.STATEMENT)) {
            return true;
        } else {
            OrderedQuad path = statements.rebasePath(index, options.getPredicateId());
            if (!selection.isIncoming(index)) {
                return false;
            } else {
                if (mode.equals(NodeRole.CENTER)) {
                    return path.getSubject() == leftId;
                } else {
                    return path.getObject() == leftId;
                }
            }
        }
    }

    /**
     * Mirror of hasIncoming: it needs the outgoing mark and compares leftId with the object in
     * CENTER mode or the subject otherwise.
     */
    private boolean hasOutgoing(int leftId, int rightId) {
        if (mode.equals(NodeRole.RELATION) || mode.equals(NodeRole.STATEMENT)) {
            return true;
        } else {
            OrderedQuad path = statements.rebasePath(rightId, options.getPredicateId());
            if (!selection.isOutgoing(rightId)) {
                return false;
            } else {
                if (mode.equals(NodeRole.CENTER)) {
                    return path.getObject() == leftId;
                } else {
                    return path.getSubject() == leftId;
                }
            }
        }
    }

}
