/*
 * Marks a node id's edge direction in its sign bit: IN sets bit 31 and OUT leaves the id as is;
 * stripDirection clears the bit and directionFromBit reads it back, so ids must be non-negative.
 */
package de.cybenix.semspect.store.exploration.adjacency;

import de.cybenix.semspect.store.report.model.EdgeDirection;

public class DirectionBits {
    private static final int signBit = 1 << 31;
    // sign bit set means IN
    public static int withDirection(int nodeId, EdgeDirection dir) {
        if (dir == EdgeDirection.IN) {
            return nodeId | signBit;
        } else {
            return nodeId;
        }
    }

    public static int stripDirection(int nodeId) {
        return nodeId & ~signBit;
    }

    public static EdgeDirection directionFromBit(int nodeId) {
        return ((nodeId & signBit) != 0) ? EdgeDirection.IN : EdgeDirection.OUT;
    }

}
