/*
 * Renders a RelationGraph as indented text for debug logging. toString writes two trees from the
 * same graph. The "Separate" tree finds children through the sub-relation and inverse-sub-relation
 * sets and marks them "+" or "-". The "Merged" tree walks children() and builds each marker from
 * membership in those two sets. Each pass keeps its own set of printed relations, so relations not
 * reachable from the top relation still appear as extra roots.
 */
package de.cybenix.semspect.server.backend.rdf.service;

import de.cybenix.semspect.server.core.model.TopConcept;
import de.cybenix.semspect.server.core.relationgraph.RelationGraph;
import de.cybenix.utils.collect.CollectionUtils;

import java.util.Set;

class HierarchyFormatter {
    /**
     * The graph is read on every toString call, so the text shows its state at the moment of
     * formatting.
     */
    private final RelationGraph hierarchy;

    HierarchyFormatter(RelationGraph hierarchy) {
        this.hierarchy = hierarchy;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("Separate Hierarchy:\n");
        appendSeparateHierarchy(buffer);
        buffer.append("Merged Hierarchy:\n");
        appendMergedHierarchy(buffer);
        return buffer.toString();
    }

    private void appendSeparateHierarchy(StringBuilder buffer) {
        Set<TopConcept> appended = CollectionUtils.newSet();
        appendSeparateNode(hierarchy.getTopRelation(), "+", 0, appended, buffer);
        // sorted() gathers all relations first, but the filter runs per element as forEach
        // proceeds, so a relation already printed under an earlier root is skipped.
        hierarchy.getAll().stream().sorted().filter(relation -> !appended.contains(relation)).forEach(relation -> appendSeparateNode(relation, "+", 0, appended, buffer));
    }

    private void appendMergedHierarchy(StringBuilder buffer) {
        Set<TopConcept> appended = CollectionUtils.newSet();
        appendMergedNode(hierarchy.getTopRelation(), "+", 0, appended, buffer);
        hierarchy.getAll().stream().sorted().filter(relation -> !appended.contains(relation)).forEach(relation -> appendMergedNode(relation, "+", 0, appended, buffer));
    }

    /**
     * The indent is four spaces per level, e.g. depth 2 gives eight spaces before the prefix; a
     * relation reachable from several parents is printed under each of them.
     */
    private void appendSeparateNode(TopConcept relation, String prefix, int depth, Set<TopConcept> relativesAppended, StringBuilder buffer) {
        relativesAppended.add(relation);

        // Own Name
        buffer.append(" ".repeat(depth * 4));
        buffer.append(prefix);
        buffer.append(relation.getIdentifier().asString());
        buffer.append("\n");

        hierarchy.getSubRelations(relation).stream().sorted().forEach(child -> appendSeparateNode(child, "+", depth+1, relativesAppended, buffer));
        hierarchy.getInverseSubRelations(relation).stream().sorted().forEach(child -> appendSeparateNode(child, "-", depth+1, relativesAppended, buffer));
    }

    private void appendMergedNode(TopConcept relation, String prefix, int depth, Set<TopConcept> relativesAppended, StringBuilder buffer) {
        relativesAppended.add(relation);

        // Own Name
        buffer.append(" ".repeat(depth * 4));
        buffer.append(prefix);
        buffer.append(relation.getIdentifier().asString());
        buffer.append("\n");

        Set<TopConcept> plusNodes = hierarchy.getSubRelations(relation);
        Set<TopConcept> minusNodes = hierarchy.getInverseSubRelations(relation);
        // The prefix is "+" for a sub-relation, "-" for an inverse sub-relation, "+-" when the
        // child is in both sets and empty when it is in neither.
        hierarchy.children(relation).stream().sorted().forEach(child -> appendMergedNode(child, (plusNodes.contains(child)?"+":"")+(minusNodes.contains(child)?"-":""), depth+1, relativesAppended, buffer));
    }
}
