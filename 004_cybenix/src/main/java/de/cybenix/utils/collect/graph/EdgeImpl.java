/*
 * Edge with final endpoint and content fields whose equality and hashing depend only on the
 * endpoints. DefaultGraphFactory and GraphImpl rely on this to keep one edge per ordered pair.
 */
package de.cybenix.utils.collect.graph;

import de.cybenix.utils.graph.Node2;

import java.util.Objects;
import java.util.StringJoiner;

public class EdgeImpl<CE, V extends Node2> implements Edge<CE, V> {
	private final V from;
	private final V to;
	private final CE content;

	public EdgeImpl(V from, V to, CE content) {
		this.from = from;
		this.to = to;
		this.content = content;
	}


	@Override
	public V getFrom() {
		return from;
	}

	@Override
	public V getTo() {
		return to;
	}

	@Override
	public CE getContent() {
		return content;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other == null || this.getClass() != other.getClass()) {
			return false;
		}
		EdgeImpl<CE, V> edge = (EdgeImpl<CE, V>) other;
		// Content is not compared: x to y with contents "a" and "b" are equal, while x to y and y
		// to x are not. Null endpoints count as equal to each other.
		if (!Objects.equals(from, edge.from)) {
			return false;
		}
		return to != null ? to.equals(edge.to) : edge.to == null;
	}

	@Override
	public int hashCode() {
		int result = from != null ? from.hashCode() : 0;
		result = 31 * result + (to != null ? to.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return new StringJoiner(", ", EdgeImpl.class.getSimpleName() + "[", "]")
				.add("from=" + from)
				.add("to=" + to)
				.add("content=" + content)
				.toString();
	}
}
