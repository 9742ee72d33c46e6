/*
 * Read-only view of a sequence of edges, each stored as an int whose low bits are a statement
 * position and whose top bit is set for an incoming edge. Implementations supply the raw encoded
 * value, the size and the predicate data. The default methods derive index and direction from the
 * encoded value, and the static helpers encode and decode that same layout.
 */
package de.cybenix.semspect.store.exploration.adjacency;

import de.cybenix.util.BitMath;
import de.cybenix.semspect.store.report.model.EdgeDirection;

public interface EdgeCollection {

    int predicateAt(int position);

    boolean isInverseAt(int position);

    default int indexAt(int position) {
        return decodeIndex(encodedAt(position));
    }

    default boolean isOutgoingAt(int position) {
        // A clear top bit means outgoing, matching encode, which sets the bit only for IN.
        return (0x80000000 & encodedAt(position)) == 0;
    }

    default EdgeDirection directionAt(int position) {
        if (isOutgoingAt(position)) {
            return EdgeDirection.OUT;
        } else {
            return EdgeDirection.IN;
        }
    }

    int encodedAt(int position);

    int size();

    /**
     * Stores the direction in the highest bit of the index; a set bit means incoming.
     */
    static int encode(int edge, EdgeDirection direction) {
        if (direction.equals(EdgeDirection.IN)) {
            edge |= 0x80000000;
        }
        return edge;
    }

    /**
     * Removes the direction flag, so an encoded IN edge for position 9 decodes back to 9.
     */
    static int decodeIndex(int value) {
        return value & BitMath.shiftedIntLowMask(0, 31);
    }

    static EdgeDirection decodeDirection(int value) {
        if ((value & BitMath.shiftedIntLowMask(31, 1)) != 0) {
            return EdgeDirection.IN;
        } else {
            return EdgeDirection.OUT;
        }
    }

}
