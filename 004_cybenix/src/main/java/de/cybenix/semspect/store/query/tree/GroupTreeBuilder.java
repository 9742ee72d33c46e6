/*
 * Turns a query graph into a tree of group nodes and returns the center's node as the root. First,
 * each vertex that a type edge restricts gets one group node carrying the type IRI. Next, every
 * filter edge's constraint is AND-ed into that vertex's filters. Finally, a node-set walk from the
 * center, governed by a center/predecessor rule, hands over (node, edge) pairs. Each
 * object-property edge becomes a parent-to-child tree edge whose direction says whether the parent
 * is the subject. The edge leading from the center to the predecessor vertex, if there is one, is
 * also recorded as the center's predecessor edge.
 */
package de.cybenix.semspect.store.query.tree;

import de.cybenix.semspect.store.exploration.traversal.Direction;
import de.cybenix.semspect.store.filter.Conjunction;
import de.cybenix.semspect.store.filter.Constraint;
import de.cybenix.semspect.store.query.PredecessorQueryGraph;
import de.cybenix.semspect.store.query.QueryGraph;
import de.cybenix.semspect.store.query.edge.Edge;
import de.cybenix.semspect.store.query.edge.FilterEdge;
import de.cybenix.semspect.store.query.edge.ObjectPropertyEdge;
import de.cybenix.semspect.store.query.edge.RestrictedObjectPropertyEdge;
import de.cybenix.semspect.store.query.edge.TypeEdge;
import de.cybenix.semspect.store.core.query.node.GraphNode;
import de.cybenix.semspect.store.query.graph.sets.CenterPredecessorRule;
import de.cybenix.semspect.store.query.graph.sets.NodeSets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Builds a {@link GroupTreeNode query tree} from a {@link QueryGraph} and returns the node of its center.
 */
public class GroupTreeBuilder {
    private final QueryGraph query;

    public GroupTreeBuilder(QueryGraph query) {
        this.query = query;
    }

    public static GroupTreeNode build(QueryGraph query) {
        // Convenience entry point that builds a fresh builder and runs it once.
        return new GroupTreeBuilder(query).buildTree();
    }

    public GroupTreeNode buildTree() {
        // One group tree node per restricted vertex of the query graph.
        Map<GraphNode, GroupTreeNode> groupNodes = new HashMap<>();

        // Type edges are handled first because they are the only step that creates group nodes.
        // The later steps use get, so every vertex with a filter or object-property edge needs a
        // type edge. If a vertex has several type edges, the last one processed sets the type IRI.
        edgesOfType(TypeEdge.class).forEach(typeEdge -> {
            GroupTreeNode groupNode = groupNodes.computeIfAbsent(typeEdge.getRestrictedNode(), $ -> new GroupTreeNode());
            groupNode.setTypeIRI(typeEdge.getTypeNode().getLabel());
        });

        edgesOfType(FilterEdge.class).forEach(filterEdge -> {
            GroupTreeNode groupNode = groupNodes.get(filterEdge.getRestrictedNode());
            Constraint filters = filterEdge.getFilterNode().getConstraint();
            // The first filter is stored as is; each later one wraps the existing constraint and
            // itself in a two-element conjunction. So with filters f1, f2, f3 the result is
            // Conjunction(Conjunction(f1, f2), f3).
            groupNode.getCnfFilters().ifPresentOrElse(existingFilters -> {
                final List<Constraint> conjuncts = new ArrayList<>(2);
                conjuncts.add(existingFilters);
                conjuncts.add(filters);
                groupNode.setCnfFilters(new Conjunction(conjuncts));
            }, () -> groupNode.setCnfFilters(filters));
        });

        GraphNode centerNode = query.getCenter();
        // Only predecessor query graphs supply a predecessor vertex; for any other graph it is
        // null, so no predecessor edge is ever set.
        GraphNode predecessorNode = query instanceof PredecessorQueryGraph
            ? ((PredecessorQueryGraph) query).getPredecessor() : null;
        // Which (node, edge) pairs are visited, and from which end, is decided by the node-set
        // walk and its center/predecessor rule.
        NodeSets bundles = new NodeSets(query.getNetwork(), centerNode, new CenterPredecessorRule(centerNode, predecessorNode));

        bundles.forEach((node, edge) -> {
            // Type and filter edges were already folded into the group nodes, so only
            // object-property edges reach the tree.
            if (!(node instanceof GraphNode && edge instanceof ObjectPropertyEdge)) {
                // We are only interested in object properties
                return;
            }
            ObjectPropertyEdge objectPropertyEdge = (ObjectPropertyEdge) edge;

            GroupTreeNode groupNode = groupNodes.get(node);

            GraphNode subject = objectPropertyEdge.getSubject();
            GraphNode object = objectPropertyEdge.getObject();
            GraphNode child;
            Direction direction;

            // The visited node becomes the parent. For an edge "A p B" visited at A, the child is
            // B and the direction is OUT; visited at B, the child is A and the direction is IN.
            if (subject.equals(node)) {
                child = object;
                direction = Direction.OUT;
            } else {
                child = subject;
                direction = Direction.IN;
            }

            GroupTreeNode childNode = groupNodes.get(child);

            // A complement edge is marked BIDIRECTIONAL after the child has been chosen, so the
            // parent/child roles still follow the visited node.
            if (objectPropertyEdge.isComplement()) {
                direction = Direction.BIDIRECTIONAL;
            }

            ParentToChildQueryTreeEdge newEdge = new ParentToChildQueryTreeEdge();
            newEdge.setPropertyIRI(objectPropertyEdge.getProperty());
            newEdge.setChild(childNode);
            newEdge.setConnection(direction);

            // Restricted edges add their aggregation as annotation filters and their values as
            // predecessor-count filters; each is set only when present.
            if (objectPropertyEdge instanceof RestrictedObjectPropertyEdge) {
                RestrictedObjectPropertyEdge restrictedEdge = (RestrictedObjectPropertyEdge) objectPropertyEdge;
                restrictedEdge.getAggregation().ifPresent(newEdge::setAnnotationFilters);
                restrictedEdge.getValues().ifPresent(newEdge::setConjunctivePredecessorCountFilters);
            }

            // Restrictions are kept in a set that uses value equality, so two edges equal in
            // child, property, direction and filters collapse into one entry.
            groupNode.getObjectPropertyRestrictions().add(newEdge);

            // A null predecessor never equals a child, so this only fires for the center's edge to
            // an actual predecessor vertex.
            if (node.equals(centerNode) && child.equals(predecessorNode)) {
                groupNode.setPredecessorEdge(newEdge);
            }
        });

        // Returns the center's group node, which is null if the center had no type edge.
        return groupNodes.get(centerNode);
    }

    private <E extends Edge> Stream<E> edgesOfType(Class<E> type) {
        // Streams every edge of the query network that is an instance of the given class, already
        // cast to it.
        return query.getNetwork().edges().stream()
            .filter(type::isInstance)
            .map(type::cast);
    }
}
