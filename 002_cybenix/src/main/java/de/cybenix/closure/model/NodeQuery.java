/*
 * Value object for a node query, made of a node id, a TraversalScope and an InverseMode. equals
 * and hashCode use all three fields, so instances work as map or set keys. A setter call after
 * insertion changes the hash.
 */
package de.cybenix.closure.model;

import java.io.Serializable;
import java.util.Objects;

public class NodeQuery implements Serializable {
    private Long nodeId;
    private TraversalScope mode;
    private InverseMode inverseFilter;

    /**
     * Leaves all three fields null until the setters fill them.
     */
    public NodeQuery() {
    }

    public NodeQuery(Long nodeId, TraversalScope mode, InverseMode inverseMode) {
        this.nodeId = nodeId;
        this.mode = mode;
        inverseFilter = inverseMode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NodeQuery nodeQuery = (NodeQuery) o;
        // nodeId may be null because Objects.equals handles it, and the enum fields compare by
        // identity.
        return Objects.equals(nodeId, nodeQuery.nodeId) && mode == nodeQuery.mode && inverseFilter == nodeQuery.inverseFilter;
    }

    @Override
    public int hashCode() {
        return Objects.hash(nodeId, mode, inverseFilter);
    }

    public Long getNodeId() {
        return nodeId;
    }

    public void setNodeId(Long nodeId) {
        this.nodeId = nodeId;
    }

    public TraversalScope getMode() {
        return mode;
    }

    public void setMode(TraversalScope mode) {
        this.mode = mode;
    }

    public InverseMode getInverseFilter() {
        return inverseFilter;
    }

    public void setInverseFilter(InverseMode inverseFilter) {
        this.inverseFilter = inverseFilter;
    }
}
