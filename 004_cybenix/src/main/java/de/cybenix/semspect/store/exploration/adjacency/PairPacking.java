/*
 * Static helpers that split a long into its low and high 32-bit halves and place a value in one
 * half according to an edge direction.
 */
package de.cybenix.semspect.store.exploration.adjacency;

import de.cybenix.util.BitMath;
import de.cybenix.semspect.store.report.model.EdgeDirection;

public class PairPacking {

    public static int lowBits(long packed) {
        return (int) (BitMath.shiftedLowMask(0, 32) & packed);
    }

    public static int highBits(long packed) {
        return (int) (packed >>> 32);
    }

    /**
     * IN moves the value into the high half and OUT leaves it in the low half, matching highBits
     * and lowBits. For example, 5 shifted for IN gives 5 times 2^32, and highBits of that is 5.
     */
    public static long shiftFor(long value, EdgeDirection direction) {
        switch (direction) {
            case IN:
                return value << 32;
            case OUT:
                return value;
            default:
                throw new IllegalStateException();
        }
    }

}
