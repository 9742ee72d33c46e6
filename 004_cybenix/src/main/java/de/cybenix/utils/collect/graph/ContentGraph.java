/*
 * Fixes the vertex type to Node2 and the edge type to Edge.
 */
package de.cybenix.utils.collect.graph;

import de.cybenix.utils.graph.Node2;

public interface ContentGraph<C, CE> extends Graph<C, CE, Node2<C>, Edge<CE, Node2<C>>> {}
