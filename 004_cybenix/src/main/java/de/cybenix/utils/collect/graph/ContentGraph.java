package de.cybenix.utils.collect.graph;

/**
 * Fixes the vertex and edge types to Node2 and Edge over the contents.
 */
public interface ContentGraph<C, CE> extends Graph<C, CE, Node2<C>, Edge<CE, Node2<C>>> {}
