/*
 * Collects query vertices and edges in a mutable undirected Guava network that allows self-loops
 * and parallel edges, then snapshots it into a QueryGraph or PredecessorQueryGraph. Label and
 * annotation filters are attached as restriction edges from a graph node to a new attribute node,
 * while condition edges join their own subject and object. Center and predecessor must be set
 * before the matching build method is called. The builder may keep growing after a build without
 * affecting graphs already built.
 */
package de.cybenix.semspect.store.query;

import com.google.common.graph.MutableNetwork;
import com.google.common.graph.NetworkBuilder;

import de.cybenix.semspect.store.filter.Constraint;
import de.cybenix.semspect.store.query.edge.Edge;
import de.cybenix.semspect.store.query.edge.FilterEdge;
import de.cybenix.semspect.store.query.edge.ObjectPropertyEdge;
import de.cybenix.semspect.store.query.edge.RestrictionEdge;
import de.cybenix.semspect.store.query.edge.TypeEdge;
import de.cybenix.semspect.store.core.query.node.GraphNode;
import de.cybenix.semspect.store.core.query.node.attribute.AnnotationNode;
import de.cybenix.semspect.store.core.query.node.attribute.AttributeNode;
import de.cybenix.semspect.store.core.query.node.attribute.LabelNode;

public class QueryGraphBuilder {

    private GraphNode center;
    private GraphNode predecessor;

    //We use often changing mutable class to part of the builder.
    private final MutableNetwork<QueryVertex, Edge> network =
            NetworkBuilder.undirected().allowsSelfLoops(true).allowsParallelEdges(true).build();

    public QueryGraphBuilder() {
    }

    public QueryGraphBuilder(GraphNode center) {
        super();
        this.center = center;
    }

    public QueryGraphBuilder(GraphNode center, GraphNode predecessor, ObjectPropertyEdge conditionEdge) {
        this.center = center;
        this.predecessor = predecessor;

        //Add condition edge into graph.
        addCondition(conditionEdge);
    }

    /**
     * Guava treats an edge object as unique: adding the same edge again between the same nodes is
     * ignored, while adding it between other nodes throws IllegalArgumentException.
     */
    protected void addEdge(QueryVertex v1, QueryVertex v2, Edge edge) {

        //Note, that there cannot be any duplicates while adding node to Network, thus it is safe.
        network.addNode(v1);
        network.addNode(v2);
        network.addEdge(v1, v2, edge);
    }

    public QueryGraphBuilder withCenter(GraphNode center) {
        this.center = center;
        return this;
    }

    public QueryGraphBuilder withCenterAndPredecessor(GraphNode center, GraphNode predecessor,
            ObjectPropertyEdge conditionEdge) {
        this.center = center;
        this.predecessor = predecessor;

        //Add condition edge into graph.
        addCondition(conditionEdge);

        return this;
    }

    /**
     * Restricts the node passed as center without changing the builder's own center field; each
     * call creates a fresh LabelNode.
     */
    public QueryGraphBuilder addLabelEdge(GraphNode center, String label) {
        LabelNode labelNode = new LabelNode(label);
        TypeEdge edge = new TypeEdge(false);
        addAttributedEdge(center, labelNode, edge);
        return this;
    }

    public QueryGraphBuilder addAnnotationEdge(GraphNode targetNode, Constraint filter) {
        AnnotationNode annotationNode = new AnnotationNode(filter);
        FilterEdge edge = new FilterEdge(false);
        addAttributedEdge(targetNode, annotationNode, edge);
        return this;
    }

    public QueryGraphBuilder addAttributedEdge(GraphNode targetNode, AttributeNode attributeNode,
            RestrictionEdge edge) {
        // The edge records its restricted node and target before insertion; GraphDescriber later
        // reads getRestrictedNode to decide which node a label or filter describes.
        edge.setRestrictedNode(targetNode);
        edge.setTarget(attributeNode);
        addEdge(targetNode, attributeNode, edge);
        return this;
    }

    public QueryGraphBuilder addCondition(ObjectPropertyEdge conditionEdge) {
        GraphNode subject = conditionEdge.getSubject();
        GraphNode object = conditionEdge.getObject();
        // The network is undirected, so which end is subject or object is known only from the
        // edge's own getters, which GraphDescriber uses.
        addEdge(subject, object, conditionEdge);
        return this;
    }

    public QueryGraph buildQueryGraph() {
        if (center == null) throw new IllegalStateException("Center must be defined for building a query graph.");

        return new QueryGraph(network, center);
    }

    public PredecessorQueryGraph buildPredecessorGraph() {
        if (predecessor == null) throw new IllegalStateException("Predecessor must be defined.");

        return new PredecessorQueryGraph(network, center, predecessor);
    }
}
