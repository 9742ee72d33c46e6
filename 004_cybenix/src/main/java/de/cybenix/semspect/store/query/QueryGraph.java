/*
 * Pairs a center node with an immutable snapshot of a query network; toString renders it through
 * GraphDescriber.
 */
package de.cybenix.semspect.store.query;

import com.google.common.graph.ImmutableNetwork;
import com.google.common.graph.Network;

import de.cybenix.semspect.store.query.edge.Edge;
import de.cybenix.semspect.store.core.query.node.GraphNode;

public class QueryGraph {

    protected final GraphNode center;

    protected final Network<QueryVertex, Edge> network;

    /**
     * Because the network is copied, edges a builder adds after construction do not appear in this
     * graph, and callers of getNetwork cannot modify it.
     */
    public QueryGraph(Network<QueryVertex, Edge> network, GraphNode center) {
        this.center = center;

        //Defensively copy
        this.network = ImmutableNetwork.copyOf(network);
    }

    public GraphNode getCenter() {
        return center;
    }

    public Network<QueryVertex, Edge> getNetwork() {
        return network;
    }

    @Override
    public String toString() {
        return new GraphDescriber(this, center).describe();
    }
}
