/*
 * Turns a pattern of nodes and relations into graph nodes and edges through a GraphBuilder,
 * walking it by visitor double dispatch. A filtered node that has a preceding relation pushes its
 * graph node onto a stack. The relation then builds its source first and pops that node as the
 * edge target. Visited nodes are collected in a set that is shared with DescriptionBuilder.
 */
package de.cybenix.semspect.server.core.model.pattern;

import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.model.graph.GraphBuilder;
import de.cybenix.semspect.server.core.model.graph.Node2;
import de.cybenix.semspect.server.core.model.graph.FilteredNodeImpl;
import de.cybenix.semspect.server.core.model.treestate.DescriptionBuilder;
import de.cybenix.semspect.server.core.model.treestate.NodeFactoryBase;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import org.tinylog.Logger;

class PatternBuilder extends NodeFactoryBase implements PatternVisitor {

    /**
     * Carries a target node from buildFilteredNode to buildRelation. Nested relations push and pop
     * in LIFO order, so each relation pops the node pushed just before it.
     */
    private final Stack<Node2> nodeStack = new Stack<>();
    /**
     * The same set instance is passed to every DescriptionBuilder, so nodes marked here are
     * visible to it.
     */
    private final Set<TreeStatePath> visitedNodes = new HashSet<>();

    PatternBuilder(GraphBuilder builder) {
        super(builder);
    }

    public Node2 buildUnsupported(TreeStateNode2 node) {
        // visitAny always ends here, so any element without a specific visit method aborts the
        // build with ServerError.
        throw new ServerError();
    }

    public Node2 buildNode(TreeStatePath path) {
        // accept dispatches back into visitObjectNode, visitFilteredNode or visitRelation,
        // depending on the concrete element.
        return (Node2) path.accept(this);
    }

    public Node2 buildObjectNode(ObjectNode target) {
        visitedNodes.add(target);
        // An object node becomes a single edge from its pattern id to the object id, and that
        // result is returned as the node.
        var result = builder.addEdge(target.getId(), target.getObjectId());
        Logger.debug("Generated objectNode node {}", result);
        return result;
    }

    public Node2 buildFilteredNode(FilteredNode target) {
        visitedNodes.add(target);
        // The group node is obtained before the description is built and before any relation, so
        // both of those steps can refer to it.
        var result = getOrCreateGroupNode(target);
        new DescriptionBuilder(builder, visitedNodes).visitFilteredNode(target);
        var precedingRelation = target.getPrecedingRelation();
        if (precedingRelation.isPresent()) {
            // the relation pops this node again as its target
            nodeStack.push(result);
            // For example, a chain A→R1→B→R2→C with C as the starting node pushes C and builds R2.
            // R2 builds B, which pushes B and builds R1. R1 builds A, then pops B, and R2 then
            // pops C.
            buildRelation(precedingRelation.get());
        }

        return result;
    }

    public Node2 buildRelation(Relation relation) {
        Logger.debug("Building relation for {}", relation);
        var from = buildNode(relation.getSource());
        // Relies on buildFilteredNode having pushed the target first. Called directly, a relation
        // would find an empty stack, and Stack.pop throws EmptyStackException.
        var to = nodeStack.pop()
                          .orThrow(FilteredNodeImpl.class, ServerError::new);
        // The edge only reaches the log.
        var result = createEdge(from, to, relation, true, false);
        Logger.debug("Built relationDescription {}", result);
        // Returns the target node rather than the edge, so visiting a relation yields the node it
        // leads into.
        return to;
    }


    @Override
    public Object visitFilteredNode(FilteredNode node) {
        return buildFilteredNode(node);
    }

    @Override
    public Object visitRelation(Relation r) {
        return buildRelation(r);
    }

    @Override
    public Object visitObjectNode(ObjectNode node) {
        return buildObjectNode(node);
    }

    @Override
    public Object visitNode(TreeStatePath node) {
        return buildNode(node);
    }

    @Override
    public Object visitAny(TreeStateNode2 p) {
        return buildUnsupported(p);
    }
}
