/*
 * Wraps a set of node ids for Java serialization. The constructor stores the given reference and
 * getNodeSet returns it, so changes through either are shared; the set itself must be
 * serializable.
 */
package de.cybenix.semspect.store.indices;

import java.io.Serializable;
import java.util.Set;

/**
 * Serializable holder for a set of node ids.
 */
public class NodeSetHolder implements Serializable {

    private Set<Long> nodeSet;

    private NodeSetHolder() { }

    public NodeSetHolder(Set<Long> set) {
        this.nodeSet = set;
    }

    //***************************************************
    // Getters / Setters
    //***************************************************

    public Set<Long> getNodeSet() {
        return nodeSet;
    }

}
