/*
 * Roles a node can take: predecessor, relation, center or statement.
 */
package de.cybenix.rdf;

public enum NodeRole {
    PREDECESSOR,
    RELATION,
    CENTER,
    STATEMENT


}
