/*
 * Records one category found while walking a concept's category graph, with the depth where it was
 * found and the chain of node ids above it. Depth orders the matches, and the path is only shown
 * in toString.
 */
package de.cybenix.semspect.server.core.category.resolution;

import de.cybenix.semspect.server.core.model.datatransferobject.configuration.category.Category;

import java.util.List;
import java.util.StringJoiner;

class CategoryDepthEntry
{
    final Category category;
    private final int depth;
    private final List<String> path;

    public CategoryDepthEntry(Category category, int depth, List<String> path) {
        this.category = category;
        this.depth = depth;
        this.path = path;
    }

    public Category getCategory() {
        return category;
    }

    public int getDepth() {
        return depth;
    }

    @Override
    public String toString() {
        // Joins the path with "->", so a path of [A, B] prints as path=A->B.
        return new StringJoiner(", ", CategoryDepthEntry.class.getSimpleName() + "[", "]")
                .add("category=" + getCategory())
                .add("depth=" + getDepth())
                .add("path=" + String.join("->", path))
                .toString();
    }
}
