package de.cybenix.semspect.server.core.model.pattern;

import de.cybenix.semspect.server.core.model.graph.GraphBuilder;
import de.cybenix.semspect.server.core.model.graph.Node2;

/**
 * Turns a tree state path into its graph node. Each call fills a new graph, walking from the path
 * up through its preceding relations, and returns the node built for the path itself.
 */
class TreeStateConverter {

    Node2 toNode(TreeStatePath path) {
        return new PatternBuilder(new GraphBuilder()).buildNode(path);
    }
}
