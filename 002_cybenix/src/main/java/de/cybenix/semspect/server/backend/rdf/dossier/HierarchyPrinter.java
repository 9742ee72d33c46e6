/*
 * Renders a relation tree as indented text for debug logging, in two sections. The first walks
 * plain and inverse sub-relations separately; the second walks merged sub-relations. Each section
 * starts at the top relation and then prints every relation not yet reached as a further root, in
 * sorted order. Each level indents four more spaces. Lines are flagged "+" for plain children and
 * "-" for inverse ones; in the merged view a child in both sets gets "+-" and one in neither gets
 * no flag.
 */
package de.cybenix.semspect.server.backend.rdf.dossier;

import de.cybenix.semspect.server.core.model.Relation;
import de.cybenix.semspect.server.core.service.mapping.relation.CategoryTreeService;
import de.cybenix.utils.collection.CollectionUtils;

import java.util.Set;

class HierarchyPrinter {

    private final CategoryTreeService hierarchy;

    HierarchyPrinter(CategoryTreeService hierarchy) {
        this.hierarchy = hierarchy;
    }

    /**
     * The text is only built when toString runs, so a logger given the printer as an argument
     * builds it only when it formats the message.
     */
    @Override
    public String toString() {
        var result = new StringBuilder();

        result.append("Separate Hierarchy:\n");

        appendSeparateHierarchy(result);

        result.append("Merged Hierarchy:\n");

        appendMergedHierarchy(result);

        return result.toString();
    }

    private void appendSeparateHierarchy(StringBuilder result) {

        // The visited set only decides which relations still need printing as extra roots. The
        // recursion does not consult it, so a relation under several parents is printed under each
        // of them.
        Set<Relation> visitedNodes = CollectionUtils.newSet();
        var topNode = hierarchy.getTop();

        appendSeparateNode(
                topNode,
                "+",
                0,
                visitedNodes,
                result
        );

        // Relations not reached from the top, sorted by natural order, are printed as further
        // roots at level 0 with flag "+".
        hierarchy.getRelations()
                .stream()
                .sorted()
                .filter(r -> !visitedNodes.contains(r))
                .forEach(r -> appendSeparateNode(
                        r,
                        "+",
                        0,
                        visitedNodes,
                        result
                ));
    }

    private void appendMergedHierarchy(StringBuilder result) {
        Set<Relation> visitedNodes = CollectionUtils.newSet();
        var topNode = hierarchy.getTop();

        appendMergedNode(
                topNode,
                "+",
                0,
                visitedNodes,
                result
        );


        // Same fallback as in the separate view: relations the merged walk from the top did not
        // reach become further roots.
        hierarchy.getRelations()
                .stream()
                .sorted()
                .filter(r -> !visitedNodes.contains(r))
                .forEach(r -> appendMergedNode(
                        r,
                        "+",
                        0,
                        visitedNodes,
                        result
                ));
    }

    /**
     * Prints the node, then recurses one level deeper: first into sorted plain children with "+",
     * then into sorted inverse children with "-".
     */
    private void appendSeparateNode(
            Relation node,
            String flag,
            int level,
            Set<Relation> visitedNodes,
            StringBuilder result) {

        visitedNodes.add(node);

        result.append(" ".repeat(level * 4));
        result.append(flag);
        result.append(node.getId().getIri());
        result.append("\n");

        hierarchy.getSubRelations(node)
                .stream()
                .sorted()
                .forEach(r -> appendSeparateNode(
                        r,
                        "+",
                        level + 1,
                        visitedNodes,
                        result
                ));

        hierarchy.getInverseSubRelations(node)
                .stream()
                .sorted()
                .forEach(r -> appendSeparateNode(
                        r,
                        "-",
                        level + 1,
                        visitedNodes,
                        result
                ));
    }

    /**
     * Children come from the merged set. Each child's flag reflects its membership in the plain
     * and inverse sets, so a child in both prints "+-" and one in neither prints no flag.
     */
    private void appendMergedNode(
            Relation node,
            String flag,
            int level,
            Set<Relation> visitedNodes,
            StringBuilder result) {

        visitedNodes.add(node);

        result.append(" ".repeat(level * 4));
        result.append(flag);
        result.append(node.getId().getIri());
        result.append("\n");

        var positivePrefixes = hierarchy.getSubRelationSet(node);
        var negativePrefixes = hierarchy.getInverseSubRelationSet(node);
        hierarchy.getMergedSubRelations(node)
                .stream()
                .sorted()
                .forEach(r -> appendMergedNode(
                        r,
                        (positivePrefixes.contains(r) ? "+" : "") + (negativePrefixes.contains(r) ? "-" : ""),
                        level + 1,
                        visitedNodes,
                        result
                ));
    }

}
