package de.cybenix.semspect.server.core.validation.category;

import de.cybenix.semspect.server.core.model.graph.Edge;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.graph.Link;
import de.cybenix.semspect.server.core.model.graph.Node2;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.BiPredicate;
import java.util.function.Function;

/**
 * Predicate class for comparing two category nodes.
 */
class CategoryEqualityPredicate implements BiPredicate<Node2, Node2> {

    /**
     * Compares the structure of the category.
     * @param l1 A {@link Node2} representing a single category.
     * @param l2 A {@link Node2} representing a single category.
     * @return {@code true} if the category is a duplicate.
     */
    @Override
    public boolean test(Node2 l1, Node2 l2) {
        // The comparison is symmetric, so the order of stored and new node does not matter.
        return sameStructure(l1, l2);
    }

    /**
     * Checks if both nodes are of the same type and have the same structure.
     * @param l1 A {@link Node2} representing a single category.
     * @param l2 A {@link Node2} representing a single category.
     * @return {@code true} if both nodes are of the same type and structure.
     */
    boolean sameStructure(Node2 l1, Node2 l2) {
        // Both nodes must be of the same kind. A relation never equals a node type, and other
        // kinds are never equal.
        if (l1.isRelation() && l2.isRelation()) {
            return sameNodes(l1.castTo(Link.class), l2.castTo(Link.class));
        } else if (l1.isNodeType() && l2.isNodeType()) {
            return sameCategory(l1.castTo(FilteredNode.class),
                    l2.castTo(FilteredNode.class));
        } else {
            return false;
        }
    }

    /**
     * Checks if the nodes are the same by comparing the target nodes of both links.
     * @param n1 A {@link Link} of a single category.
     * @param n2 A {@link Link} of a single category.
     * @return {@code true} if the links point to the same target node.
     */
    boolean sameNodes(Link n1, Link n2) {
        // Links are compared only by their target node.
        return n1.getTargetNode().equals(n2.getTargetNode());
    }

    /**
     * Compares the definition of two filtered nodes, as well as their relations.
     *
     * @param j1 A {@link FilteredNode} representing a single custom category.
     * @param j2 A {@link FilteredNode} representing a single custom category.
     * @return {@code true} if both categories are the same.
     */
    boolean sameCategory(FilteredNode j1, FilteredNode j2) {
        // The cheaper property comparison runs first, so relations are walked only for matching
        // definitions.
        if (!sameDefinition(j1, j2)) {
            return false;
        }

        // sameRelations is a subset test, so it runs both ways. For example, {r} against {r, s}
        // passes one way only. Counts are not compared: {r, r} and {r} still count as equal.
        return sameRelations(j1, j2) && sameRelations(j2, j1);
    }

    /**
     * Compares the definition of two custom categories.
     *
     * @param j1 A {@link FilteredNode} representing a single custom category.
     * @param j2 A {@link FilteredNode} representing a single custom category.
     * @return {@code true} if both categories are the same.
     */
    boolean sameDefinition(FilteredNode j1, FilteredNode j2) {
        // Node type, fetch strategy and property filter must all be equal under Objects.equals,
        // where two nulls count as equal.
        return !differs(j1, j2,
                Arrays.asList(FilteredNode::getNodeType,
                        FilteredNode::getFetchStrategy, FilteredNode::getPropertyFilter));
    }

    /**
     * Checks if every relation of the first custom category has an equal one in the second.
     * @param j1 A {@link FilteredNode} representing a single custom category.
     * @param j2 A {@link FilteredNode} representing a single custom category.
     * @return {@code true} if all relations of {@code j1} are found in {@code j2}.
     */
    boolean sameRelations(FilteredNode j1, FilteredNode j2) {
        // j2's relations are streamed anew for every relation of j1 because a stream can be
        // consumed only once. The cost is the product of both relation counts.
        return j1.getRelations()
                .allMatch(relation -> j2.getRelations()
                        .anyMatch(other -> sameRelation(relation, other)));
    }

    /**
     * Checks if both {@link Edge}s are the same.
     * @param a1 A {@link Edge} representing a single relation.
     * @param a2 A {@link Edge} representing a single relation.
     * @return {@code true} if both graph path edges are the same.
     */
    boolean sameRelation(Edge a1, Edge a2) {
        // Graph, property filter and direction must all match before the targets are compared.
        if (differs(a1, a2,
                Arrays.asList(Edge::getRelation, Edge::getPropertyFilter,
                        Edge::getDirection))) {
            return false;
        }

        // Targets are compared recursively with the same rules as the top nodes.
        return sameStructure(a1.getTarget(), a2.getTarget());
    }

    /**
     * Checks if one of the conditions for testing the uniqueness differs between both objects.
     * @param o1 element representing the custom category.
     * @param o2 element representing the custom category.
     * @param functions Accessors of the compared properties.
     * @param <T> type of the compared elements.
     * @return {@code true} if any of the properties differs.
     */
    <T> boolean differs(T o1, T o2, List<Function<T, Object>> functions) {
        // An empty list of accessors never differs.
        return !functions.stream()
                .allMatch(f -> Objects.equals(f.apply(o1), f.apply(o2)));
    }
}
