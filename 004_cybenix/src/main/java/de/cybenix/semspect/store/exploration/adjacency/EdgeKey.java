/*
 * Packs a node id, a property id and an edge direction into one long, and unpacks such a long into
 * a mutable EdgeKey holder; encode and decode round-trip only when both ids are non-negative and
 * the property id fits in 31 bits.
 */
package de.cybenix.semspect.store.exploration.adjacency;

import de.cybenix.util.BitMath;
import de.cybenix.semspect.store.report.model.EdgeDirection;

public class EdgeKey {

    private int propertyId;
    private EdgeDirection direction;
    private int nodeId;

    public EdgeKey() {
        this.propertyId = -1;
        this.direction = EdgeDirection.OUT;
        this.nodeId = -1;
    }

    /**
     * Packs the node id into the low 32 bits and the property id into the high bits;
     * the sign bit is set for IN.
     */
    public static long encode(int node, int property, EdgeDirection dir) {
        // The int node is sign-extended before the OR, so a negative node would overwrite the
        // property bits; e.g. node 5 and property 3 give 0x0000000300000005, and IN then also sets
        // bit 63.
        long longKey = node | ((long) property << 32);
        if (dir.equals(EdgeDirection.IN)) {
            longKey = longKey | Long.MIN_VALUE;
        }
        return longKey;
    }

    public static EdgeKey decode(long edgeKey) {
        EdgeKey key = new EdgeKey();
        int nodeId = (int) (BitMath.shiftedLowMask(0, 32) & edgeKey);
        // Masking with Integer.MAX_VALUE drops bit 63, the IN flag, so the flag never shows up in
        // the property id.
        int propertyId = (int) ((edgeKey >>> 32) & Integer.MAX_VALUE);
        EdgeDirection dir;
        long direction = edgeKey;
        if (direction >= 0) {
            dir = EdgeDirection.OUT;
        } else {
            dir = EdgeDirection.IN;
        }
        key.setNodeId(nodeId);
        key.setDirection(dir);
        key.setPropertyId(propertyId);
        return key;
    }

    public int getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(int propertyId) {
        this.propertyId = propertyId;
    }

    public EdgeDirection getDirection() {
        return direction;
    }

    public void setDirection(EdgeDirection direction) {
        this.direction = direction;
    }

    public int getNodeId() {
        return nodeId;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }
}
