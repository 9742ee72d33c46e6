package de.cybenix.utils.graph;

import de.cybenix.utils.collections.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * An implementation of Tarjan's algorithm for finding strongly connected components of directed graphs.
 *
 * <p>
 * A strongly connected component of a directed graph is a set of nodes in which every node is reachable from every
 * other node (every node can be reached by every other node). The implementation of Tarjan's algorithm computes a list
 * of disjoint strongly connected components in linear time. Note that every graph node in a component is contained in
 * exactly one component. For a graph with a single strongly connected component, every node is part of that component.
 * For a "tree-like" directed acyclic graph, the found components consist of only one node.
 * </p>
 *
 * @param <V> The type of content saved on graph nodes.
 */
public class StronglyConnectedComponents<V> {

    /**
     * Raw map from a Node2 to the set of Arcs leaving it. Only nodes with outgoing arcs have an
     * entry.
     */
    private final Map adjacency = CollectionUtils.newMap();
    /**
     * Start points for the search: arc sources and explicitly added nodes. Targets without
     * outgoing arcs are reached through arcs only.
     */
    private final Set<Node2<V>> nodes = CollectionUtils.newSet();
    private final Stack<Node2<V>> stack = new Stack<>();
    /**
     * Interns one Node2 per value, so all arcs share the same Tarjan state for a value.
     */
    private final Map<Node2<V>, Node2<V>> nodeCache = CollectionUtils.newMap();
    private int index = 0;
    /**
     * Stays null until the first run; non-null means node state must be reset before searching
     * again.
     */
    private List<Component<V>> components = null;

    /**
     * Adds the given directed arc to this graph.
     */
    public void addArc(Arc arc) {
        // The first arc from a node creates its arc set and registers the node as a start point.
        if (!adjacency.containsKey(arc.from)) {
            adjacency.put(arc.from, CollectionUtils.newSet());
            nodes.add(arc.from);
        }
        ((Set) adjacency.get(arc.from)).add(arc);
    }

    /**
     * Adds an arc with the given source and target to this graph.
     */
    public void addArc(V from, V to) {
        addArc(createArc(from, to));
    }

    /**
     * Adds all arcs from the given collection.
     *
     * <p>
     * Note that the given collection should be a set for sane behavior.
     * </p>
     */
    public void addArcs(Collection arcs) {
        // The cast requires every element to be an Arc; anything else throws ClassCastException.
        arcs.forEach((Consumer<Arc>) this::addArc);
    }

    /**
     * Adds all arcs from the given collection.
     *
     * <p>
     * Note that the given collection should be a set for sane behavior.
     * </p>
     */
    public void addEdges(Collection<Map.Entry<V, V>> edges) {
        edges.forEach(entry -> addArc(entry.getKey(), entry.getValue()));
    }

    /**
     * Registers a single vertex in this graph. Useful for registering vertices with no outbound nodes.
     */
    public void addNode(V node) {
        // Goes through the cache, so an isolated node shares its state with any later arc
        // endpoints.
        nodes.add(nodeFor(node));
    }

    /**
     * @see #addNode(Object)
     */
    public void addNodes(Collection<V> nodes) {
        nodes.forEach(this::addNode);
    }

    protected Node2<V> nodeFor(V value) {
        // A fresh node works as a lookup key because equality is by value.
        Node2<V> node = new Node2<>(value);
        Node2<V> existing = nodeCache.get(node);
        if (existing == null) {
            nodeCache.put(node, node);
            return node;
        }
        return existing;
    }

    protected Arc createArc(Object from, Object to) {
        return new Arc(this, from, to);
    }

    /**
     * Builds a new list on every call. Tarjan's algorithm emits a component only after all
     * components reachable from it.
     */
    public List<Component<V>> findComponents() {
        if (components != null) {
            reset();
        }
        components = new ArrayList<>();
        // Every node registered here, or reachable from one, ends up in exactly one component.
        for (Node2<V> v : nodes) {
            if (!v.isVisited()) {
                strongConnect(v);
            }
        }
        return components;
    }

    private void reset() {
        // Indices restart at 0 so that isVisited is false again for every node.
        index = 0;
        // every node, including arc targets without outgoing arcs, is held by the cache
        nodeCache.keySet().forEach(Node2::reset);
    }

    /**
     * Recomputes the components on each call and maps each one to the components its arcs lead to.
     */
    public Map<Component<V>, Set<Component<V>>> condensation() {
        Map<V, Component<V>> componentByValue = CollectionUtils.newMap();
        List<Component<V>> cs = findComponents();
        for (Component<V> c : cs) {
            for (V v : c) {
                componentByValue.put(v, c);
            }
        }
        Map<Component<V>, Set<Component<V>>> condensation = new HashMap<>();
        for (Component<V> c : cs) {
            // Creates an entry even for components without outgoing arcs, so every component is a
            // key.
            if (!condensation.containsKey(c)) {
                condensation.put(c, CollectionUtils.newSet());
            }
            Set<Component<V>> reachable = condensation.get(c);
            for (V v : c) {
                // Follows the arcs of every value in the component and maps each arc target to its
                // own component.
                Set<Component<V>> targets = componentByValue.get(v).stream()
                        .flatMap(
                                t -> ((Set<Arc>) adjacency.getOrDefault(nodeFor(
                                        (V) t),
                                        Collections.emptySet())).stream())
                        .map(arc -> componentByValue.get(arc.to.value))
                        .collect(Collectors.toSet());
                reachable.addAll(targets);
            }
        }
        return condensation;
    }

    /**
     * @see TopologicalSort#sort(Map)
     */
    public List<Component<V>> topologicalOrder() {
        // sort empties its argument; the map built by condensation is fresh, so nothing else is
        // affected.
        Map<Component<V>, Set<Component<V>>> condensation = condensation();
        // Arcs inside a component would make it its own predecessor, so they are left out here.
        condensation.forEach((component, targets) -> targets.remove(component));
        return TopologicalSort.sort(condensation);
    }

    private void strongConnect(Node2<V> v) {
        // Set the depth index for v to the smallest unused index
        v.index = index;
        // lowLink starts equal to index and only drops when the search finds a node still on the
        // stack.
        v.lowLink = index;
        index++;
        stack.push(v);
        // The flag gives constant-time stack membership checks instead of searching the Stack.
        v.onStack = true;

        // Consider successors of v
        for (Arc arc : (Set<Arc>) adjacency.getOrDefault(v, Collections.emptySet())) {
            Node2<V> w = arc.to;
            if (!w.isVisited()) {
                // Successor w has not yet been visited; recurse on it
                strongConnect(w);
                // After the recursive call w's lowLink is final, so v inherits any lower root w
                // reached.
                v.lowLink = Math.min(v.lowLink, w.lowLink);
            } else if (w.onStack) {
                // Successor w is in stack S and hence in the current SCC
                // If w is not on stack, then (v, w) is an edge pointing to an SCC already found and must be ignored
                v.lowLink = Math.min(v.lowLink, w.index);
            }
        }

        // If v is a root node, pop the stack and generate an SCC
        if (v.lowLink == v.index) {
            // Start a new SCC
            Node2<V> w;
            Component<V> component = new Component<>();
            // Nodes pushed after v and still on the stack belong to v's component; popping stops
            // at v.
            do {
                w = stack.pop();
                w.onStack = false;
                // Add w to the current SCC
                component.add(w.value);
            } while (!w.equals(v));
            components.add(component);
        }
    }

    /**
     * Create a graph with components as nodes and a directed edge from component {@code A} to {@code B} iff {@code A}
     * contains a node from which a node in {@code B} is reachable.
     *
     * @param graph      Graph from which the components were previously found.
     * @param components The components to summarise.
     * @return A graph with the components as nodes.
     */
    public static <V> ObjectGraph<Component<V>, Void> buildComponentGraph(
            List<Component<V>> components, ObjectGraph<V, Void> graph) {
        // Builds an edge from each component to every component holding a successor of one of its
        // vertices. Cycles inside a component give it a self edge.
        ObjectGraph<Component<V>, Void> componentGraph = Graphs.createObjectGraph();
        for (Component<V> component : components) {
            for (V vertex : component) {
                // Throws VertexNotFoundException if a component value is not a vertex of graph.
                Set<V> reachables = graph.successorContentSet(vertex);
                boolean edgeAdded = false;
                for (V reachable : reachables) {
                    // Linear search over all components for each successor.
                    for (Component<V> other : components) {
                        if (other.contains(reachable)) {
                            componentGraph.addEdge(component, other);
                            edgeAdded = true;
                        }
                    }
                }
                // Keeps components that have no outgoing edges as vertices. Adding an existing
                // vertex changes nothing.
                if (!edgeAdded) {
                    componentGraph.addVertex(component);
                }
            }
        }
        return componentGraph;
    }
}
