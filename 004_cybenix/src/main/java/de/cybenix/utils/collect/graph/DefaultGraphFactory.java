/*
 * Hands out one shared vertex per content and one shared edge per endpoint pair, caching both in
 * hash maps. This lets GraphImpl rebuild a vertex or edge from contents and find the stored
 * instance by equality.
 */
package de.cybenix.utils.collect.graph;

import de.cybenix.utils.graph.Node2;
import de.cybenix.utils.graph.ValueNode;

import java.util.HashMap;
import java.util.Map;

public class DefaultGraphFactory<C, CE> implements GraphFactory<C, CE, Node2<C>, Edge<CE, Node2<C>>> {
	private final Map<C, Node2<C>> vertexMap;
	private final Map<Edge<CE, Node2<C>>, Edge<CE, Node2<C>>> edgeMap;

	public DefaultGraphFactory() {
		vertexMap = new HashMap<>();
		edgeMap = new HashMap<>();
	}


	@Override
	public Node2<C> newVertex(C content) {
		if (!vertexMap.containsKey(content))
			vertexMap.put(content, new ValueNode<>(content));
		return vertexMap.get(content);
	}

	@Override
	public Edge<CE, Node2<C>> newEdge(CE content, Node2<C> from, Node2<C> to) {
		// The lookup ignores content: after newEdge("a", x, y), newEdge("b", x, y) returns the
		// first edge, still holding "a".
		EdgeImpl<CE, Node2<C>> buffer = new EdgeImpl<>(from, to, content);
		if (edgeMap.containsKey(buffer))
			return edgeMap.get(buffer);
		edgeMap.put(buffer, buffer);
		return buffer;
	}
}
