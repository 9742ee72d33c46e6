/*
 * Renders a query graph's network as text that does not depend on edge iteration order. Each node
 * is reduced to its type label plus annotation filter, and each object property edge to its
 * property and restrictions. Equal descriptions share one number, assigned by sorting the
 * description strings. The output lists the center, the optional predecessor, the numbered node
 * and edge groups, and then the sorted connections, with center and predecessor marked by # and $
 * wherever they appear.
 */
package de.cybenix.semspect.store.query;

import com.google.common.graph.Network;

import de.cybenix.semspect.store.filter.Constraint;
import de.cybenix.semspect.store.query.edge.Edge;
import de.cybenix.semspect.store.query.edge.FilterEdge;
import de.cybenix.semspect.store.query.edge.ObjectPropertyEdge;
import de.cybenix.semspect.store.query.edge.RestrictedObjectPropertyEdge;
import de.cybenix.semspect.store.query.edge.TypeEdge;
import de.cybenix.semspect.store.core.query.node.GraphNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Stream;

import org.eclipse.collections.impl.bimap.mutable.HashBiMap;
import org.jetbrains.annotations.NotNull;

public class GraphDescriber {

    private final Network<QueryVertex, Edge> network;

    private final GraphNode center;

    /**
     * Stays null for plain query graphs; then no PREDECESSOR line is written and no node gets the
     * $ marking.
     */
    private GraphNode predecessor;

    public GraphDescriber(QueryGraph queryGraph, GraphNode center) {
        this.network = queryGraph.getNetwork();
        this.center = center;
    }

    public GraphDescriber(QueryGraph queryGraph, GraphNode center, GraphNode predecessor) {
        this.network = queryGraph.getNetwork();
        this.center = center;
        this.predecessor = predecessor;
    }

    public String describe() {
        //We first need to index node types connected with nodes by type of filter edge
        return buildDescription();
    }

    private String buildDescription() {

        //Collect for each node the specified label and annotation(s). Do it for filtered nodes.
        final var nodeFilters = mergeFilters(collectLabelEdges(), collectAnnotationFilters());

        //We must index type descriptions. We must be able to map from number to type string,
        //and from type string to its number
        final var nodeTypeDescriptions = indexDescriptions(nodeFilters);
        // Inverting the bimap into a TreeMap lists groups by ascending number, which follows the
        // sorted order of the description texts.
        final var groups = new TreeMap<>(nodeTypeDescriptions.inverse());

        //We now describe object property edges
        final var edgeFilters = describeEdges();
        final var edgeTypeDescriptions = indexDescriptions(edgeFilters);
        final var edgeTypeGroups = new TreeMap<>(edgeTypeDescriptions.inverse());

        //Index types for both object edge properties and node filters
        final var indexObjectEdgeFunction = (Function<ObjectPropertyEdge, Integer>) e ->
                edgeTypeDescriptions.get(edgeFilters.get(e));
        // A node with neither a label nor an annotation filter has no entry in nodeFilters and so
        // no group of its own.
        final var indexNodeFunction = (Function<GraphNode, Integer>) n ->
                nodeTypeDescriptions.get(nodeFilters.get(n));

        //We describe all condition (object property) edges and connections.
        final var connections = describeConnections(indexObjectEdgeFunction, indexNodeFunction);

        List<String> lines = new ArrayList<>();
        lines.add("QUERY GRAPH: ");
        lines.add("CENTER: #%s#".formatted(indexNodeFunction.apply(center)));
        if (predecessor != null) {
            lines.add("PREDECESSOR: $%s$".formatted(indexNodeFunction.apply(predecessor)));
        }

        groups.forEach((codeObj, descriptionStr) ->
                lines.add("GROUP %s -> { %s }".formatted(codeObj, descriptionStr)));
        edgeTypeGroups.forEach((codeObj, descriptionStr) ->
                lines.add("EDGE %s -> { %s }".formatted(codeObj, descriptionStr)));

        lines.add("CONNECTIONS:");
        lines.addAll(connections);

        return String.join("\n", lines);
    }

    @NotNull
    private List<String> describeConnections(Function<ObjectPropertyEdge, Integer> indexObjectEdgeFunction,
            Function<GraphNode, Integer> indexNodeFunction) {
        List<String> connections = new ArrayList<>();
        edgesOf(ObjectPropertyEdge.class).forEach(scoredEdge -> {
            // Edges whose isComplement() is true start with "<-" instead of "--"; e.g. "(#0#) --
            // (p - 1) -> (2)" is a plain edge with property p and edge group 1, from the center in
            // group 0 to a node in group 2.
            String arrowStart = scoredEdge.isComplement() ? "<-" : "--";
            connections.add(
                    "(%s) %s (%s - %s) -> (%s)".formatted(
                            decorateNode(scoredEdge.getSubject(), "" + indexNodeFunction.apply(scoredEdge.getSubject())),
                            arrowStart,
                            scoredEdge.getProperty(),
                            "" + indexObjectEdgeFunction.apply(scoredEdge),
                            decorateNode(scoredEdge.getObject(), "" + indexNodeFunction.apply(scoredEdge.getObject()))));
        });
        // Sorting the finished lines makes the output independent of the order in which the
        // network returns its edges.
        Collections.sort(connections);
        return connections;
    }

    private String decorateNode(GraphNode node, String specialDesc) {

        //If node is center
        if (node.equals(center)) {
            return "#%s#".formatted(specialDesc);
        } else if (node.equals(predecessor)) {
            return "$%s$".formatted(specialDesc);
        } else {
            return specialDesc;
        }
    }

    private Map<ObjectPropertyEdge, String> describeEdges() {
        Map<ObjectPropertyEdge, String> edgeFilters = new HashMap<>();
        edgesOf(ObjectPropertyEdge.class).forEach(scoredEdge -> {
            List<String> elements = new ArrayList<>();
            elements.add(scoredEdge.getProperty());

            // Only restricted edges get the two extra lines, and absent options are written as
            // NONE. The parts are joined with newlines, so one EDGE group line can span several
            // lines.
            if (scoredEdge instanceof RestrictedObjectPropertyEdge restrictedEdge) {

                var annotationFilter = "NONE";

                if (restrictedEdge.getAggregation().isPresent()) {
                    annotationFilter = describeFilter(restrictedEdge.getAggregation().get());
                }

                elements.add("ANNOTATION FILTER: " + annotationFilter);

                var predecessorCountFilter = "NONE";

                if (restrictedEdge.getValues().isPresent()) {
                    predecessorCountFilter = restrictedEdge.getValues().get().toString();
                }

                elements.add("PREDECESSOR COUNT FILTER: " + predecessorCountFilter);
            }

            edgeFilters.put(scoredEdge, String.join("\n", elements));
        });
        return edgeFilters;
    }

    private Map<GraphNode, String> mergeFilters(
            Map<GraphNode, String> labelEdgeFilters,
            Map<GraphNode, String> annotationEdgeFilters) {
        // Labelled nodes come first and take their annotation text or NONE; putIfAbsent then adds
        // annotation-only nodes with NONE as label, giving e.g. "(Person) FILTER: NONE" or "(NONE)
        // FILTER: x".
        Map<GraphNode, String> merged = new HashMap<>();
        labelEdgeFilters.forEach((node, descStr) ->
                merged.put(node,
                        "(%s) FILTER: %s".formatted(
                                descStr,
                                annotationEdgeFilters.getOrDefault(node, "NONE"))));
        annotationEdgeFilters.forEach((node, filterStr) ->
                merged.putIfAbsent(node, "(%s) FILTER: %s".formatted("NONE", filterStr)));
        return merged;
    }

    private HashBiMap<String, Integer> indexDescriptions(Map<?, String> filters) {
        // The list is sorted with duplicates kept, so each distinct description gets the position
        // of its first occurrence: values B, A, A give A -> 0 and B -> 2, so numbers can skip.
        List<String> descriptions = new ArrayList<>(filters.values());
        Collections.sort(descriptions);
        HashBiMap<String, Integer> typeToIndex = new HashBiMap<>();
        filters.forEach((node, descStr) -> {
            int index = descriptions.indexOf(descStr);
            // Equal strings always get the same index and distinct strings get distinct ones, so
            // this check only stops a description that is already indexed from being put again.
            if (!typeToIndex.containsValue(index)) {
                typeToIndex.put(descStr, index);
            }
        });
        return typeToIndex;
    }

    private Map<GraphNode, String> collectLabelEdges() {
        Map<GraphNode, String> filters = new HashMap<>();
        final var labelEdges = edgesOf(TypeEdge.class);
        // A node with several type edges keeps only the label of the last one met, because put
        // overwrites; collectAnnotationFilters does the same with filter edges.
        labelEdges.forEach(labelEdge -> filters.put(labelEdge.getRestrictedNode(),
                        "%s".formatted(labelEdge.getTypeNode().getLabel())));
        return filters;
    }

    private Map<GraphNode, String> collectAnnotationFilters() {
        Map<GraphNode, String> filters = new HashMap<>();
        final var annotationEdges = edgesOf(FilterEdge.class);
        annotationEdges.forEach(annotationEdge -> {
            final var conditionDesc = describeFilter(annotationEdge.getFilterNode().getConstraint());
            filters.put(annotationEdge.getRestrictedNode(), conditionDesc);
        });
        return filters;
    }

    private String describeFilter(Constraint filter) {
        return filter.toString();
    }

    private <E extends Edge> Stream<E> edgesOf(Class<E> clazz) {
        // The cast cannot fail, because isInstance has already dropped edges of other classes.
        return network.edges().stream().filter(clazz::isInstance).map(q -> (E) q);
    }
}
