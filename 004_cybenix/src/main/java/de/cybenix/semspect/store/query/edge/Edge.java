/*
 * Root of the query edges; each concrete subclass reports its kind through getType.
 */
package de.cybenix.semspect.store.query.edge;

public abstract class Edge {

    public abstract EdgeType getType();
}
