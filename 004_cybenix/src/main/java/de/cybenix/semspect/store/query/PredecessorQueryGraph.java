/*
 * A query graph that also names a predecessor node; its text form comes from GraphDescriber given
 * that node, which adds a PREDECESSOR line and marks the node with $ in connections.
 */
package de.cybenix.semspect.store.query;

import com.google.common.graph.Network;

import de.cybenix.semspect.store.query.edge.Edge;
import de.cybenix.semspect.store.core.query.node.GraphNode;

public class PredecessorQueryGraph extends QueryGraph {

    private final GraphNode predecessor;

    public PredecessorQueryGraph(Network<QueryVertex, Edge> network, GraphNode center, GraphNode predecessor) {
        super(network, center);
        this.predecessor = predecessor;
    }

    public GraphNode getPredecessor() {
        return predecessor;
    }

    @Override
    public String toString() {
        return new GraphDescriber(this, center, predecessor).describe();
    }
}
