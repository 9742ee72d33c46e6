/*
 * Creates vertices from contents and edges between vertices; the two-argument newEdge passes null
 * content.
 */
package de.cybenix.utils.collect.graph;

import de.cybenix.utils.graph.Node2;

public interface GraphFactory<C, CE, V extends Node2<C>, E extends Edge<CE, V>> {
	V newVertex(C content);

	E newEdge(CE content, V from, V to);

	default E newEdge(V from, V to) {
		return newEdge(null, from, to);
	}
}
