/*
 * Value object for a predicate query, holding a node id, a PredicateScope and an InverseMode. All
 * three fields decide equality and the hash. Changing a field while the object is a key in a hash
 * collection makes it unreachable there.
 */
package de.cybenix.closure.model;

import java.io.Serializable;
import java.util.Objects;

public class PredicateQuery implements Serializable {
    private Long nodeId;
    private PredicateScope mode;
    private InverseMode inverseFilter;

    /**
     * All fields stay null until the setters are called.
     */
    public PredicateQuery() {
    }

    public PredicateQuery(Long nodeId, PredicateScope mode, InverseMode inverseMode) {
        this.nodeId = nodeId;
        this.mode = mode;
        inverseFilter = inverseMode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PredicateQuery predicateQuery = (PredicateQuery) o;
        // A null nodeId is compared safely through Objects.equals, and enums compare by identity.
        return Objects.equals(nodeId, predicateQuery.nodeId) && mode == predicateQuery.mode && inverseFilter == predicateQuery.inverseFilter;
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

    public PredicateScope getMode() {
        return mode;
    }

    public void setMode(PredicateScope mode) {
        this.mode = mode;
    }

    public InverseMode getInverseFilter() {
        return inverseFilter;
    }

    public void setInverseFilter(InverseMode inverseFilter) {
        this.inverseFilter = inverseFilter;
    }

}
