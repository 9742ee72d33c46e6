/*
 * Five node selections that a NodeQuery holds as its mode.
 */
package de.cybenix.closure.model;

public enum TraversalScope {
    ONLY_GIVEN_NODE,
    GIVEN_AND_DESCENDANT_NODES,
    GIVEN_AND_ANCESTOR_NODES,
    ONLY_ANCESTOR_NODES,
    ONLY_DESCENDANT_NODES;
}
