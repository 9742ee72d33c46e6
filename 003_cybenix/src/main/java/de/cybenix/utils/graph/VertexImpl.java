/*
 * Plain vertex that holds its content and defines equals, hashCode and toString by that content
 * alone.
 */
package de.cybenix.utils.graph;

import java.util.StringJoiner;

public class VertexImpl<C> implements Vertex<C> {
    private final C content;

    public VertexImpl(C content) {
        this.content = content;
    }

    @Override
    public C getContent() {
        return content;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VertexImpl vertex = (VertexImpl) o;

        // Content must be non-null here and in hashCode; any two vertices with equal contents are
        // equal.
        return content.equals(vertex.content);

    }

    @Override
    public int hashCode() {
        return content.hashCode();
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", VertexImpl.class.getSimpleName() + "[", "]")
                .add("content=" + content)
                .toString();
    }
}
