package de.cybenix.utils.collect.graph;

import de.cybenix.utils.graph.Node2;

public class Graphs {

	/**
	 * Creates a new graph using the default graph factory
	 */
	public static <C, CE> Graph<C, CE, Node2<C>, Edge<CE, Node2<C>>> newGraph() {
		// Each call gets its own factory, so graphs never share vertex or edge caches.
		return graph(new DefaultGraphFactory<>());
	}

	/**
	 * Creates a new content graph using the default graph factory
	 */
	public static <C, CE> ContentGraph<C, CE> newContentGraph() {
		return new ContentGraphImpl<>(new DefaultGraphFactory<>());
	}

	/**
	 * Creates a new graph with customised vertex and edge using the selected graph factory
	 */
	public static <C, CE, V extends Node2<C>, E extends Edge<CE, V>> Graph<C, CE, V, E> graph(
			GraphFactory<C, CE, V, E> factory) {
		return new GraphImpl<>(factory);
	}
}
