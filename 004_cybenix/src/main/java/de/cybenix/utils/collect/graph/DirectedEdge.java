/*
 * Links two vertices of a DirectedGraph through interned IndexedVertex endpoints, so that edges on
 * equal contents share vertex objects and their index and lowLink state. Equality and hashing use
 * the two endpoints only.
 */
package de.cybenix.utils.collect.graph;

/**
 * Edge deriving from a graph model
 * Relation of the content type is erased
 */
public class DirectedEdge {
	final IndexedVertex from;
	final IndexedVertex to;
	final DirectedGraph graph;

	public DirectedEdge(DirectedGraph graph, Object from, Object to) {
		this.graph = graph;
		// Each endpoint goes through graph.internVertex, which returns the stored vertex for equal
		// content or stores this new one.
		this.from = graph.internVertex(from);
		this.to = graph.internVertex(to);
	}


	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other == null || this.getClass() != other.getClass()) {
			return false;
		}
		DirectedEdge that = (DirectedEdge) other;
		if (!from.equals(that.from)) {
			return false;
		}
		return to.equals(that.to);
	}

	@Override
	public int hashCode() {
		int result = from.hashCode();
		result = 31 * result + to.hashCode();
		return result;
	}

	public IndexedVertex getFrom() {
		return from;
	}

	public IndexedVertex getTo() {
		return to;
	}
}
