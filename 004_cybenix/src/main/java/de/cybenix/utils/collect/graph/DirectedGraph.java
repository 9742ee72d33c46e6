package de.cybenix.utils.collect.graph;

import de.cybenix.utils.collect.CollectionUtils;
import de.cybenix.utils.graph.TopologicalSort;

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
 * Directed graph model for computing scc's components and dependency graphs
 *
 * @param <V> vertex content type
 */
public class DirectedGraph<V> {
	/**
	 * Only sources are keys here, so a vertex without outgoing edges has no entry.
	 */
	private final Map<IndexedVertex<V>, Set<DirectedEdge>> edgesByFrom = CollectionUtils.newMap();
	private final Set<IndexedVertex<V>> vertices = CollectionUtils.newSet();
	private int nextIndex = 0;
	private final Stack<IndexedVertex<V>> stack = new Stack<>();
	/**
	 * Maps each vertex to its single shared instance, so search state kept on it is seen through
	 * every edge.
	 */
	private final Map<IndexedVertex<V>, IndexedVertex<V>> interned = CollectionUtils.newMap();
	/**
	 * Null until the first run; later runs reset vertex indexes first.
	 */
	private List<Component<V>> components = null;

	/**
	 * Adds a new edge to the graph model
	 */
	public void addEdge(DirectedEdge edge) {
		if (!edgesByFrom.containsKey(edge.from)) {
			edgesByFrom.put(edge.from, CollectionUtils.newSet());
			// Only the source joins vertices; targets are reached through edges during the search.
			vertices.add(edge.from);
		}
		edgesByFrom.get(edge.from).add(edge);
	}

	/**
	 * Adds multiple new edges by invoking #addEdge
	 */
	public void addEdges(Collection collection) {
		// Elements are cast to DirectedEdge as they are consumed, so any other type fails with
		// ClassCastException.
		collection.forEach((Consumer<DirectedEdge>) this::addEdge);
	}

	/**
	 * Adds a new edge to the graph by adding the respective vertices
	 */
	public void addEdge(V v1, V v2) {
		addEdge(createEdge(v1, v2));
	}

	/**
	 * Adds the respective edges by invoking #addEdge for every entry
	 */
	public void addEdgeEntries(Collection<Map.Entry<V, V>> entries) {
		entries.forEach(e -> addEdge(e.getKey(), e.getValue()));
	}

	/**
	 * Adds a new vertex to the graph
	 */
	public void addVertex(V vertex) {
		vertices.add(internVertex(vertex));
	}

	/**
	 * Adds all vertices after calling #addVertex
	 */
	public void addVertices(Collection<V> vertices) {
		vertices.forEach(this::addVertex);
	}

	protected IndexedVertex<V> internVertex(V content) {
		IndexedVertex<V> vertex = new IndexedVertex<>(content);
		IndexedVertex<V> old = interned.get(vertex);
		if (old == null) {
			interned.put(vertex, vertex);
			return vertex;
		}
		return old;
	}

	/**
	 * Creates a new dependency edge
	 *
	 * @param from edge source
	 * @param to edge target
	 * @return the created edge
	 */
	protected DirectedEdge createEdge(Object from, Object to) {
		return new DirectedEdge(this, from, to);
	}

	/**
	 * Returns the computed scc's of the graph
	 */
	public List<Component<V>> stronglyConnectedComponents() {
		if (components != null) {
			init();
		}
		components = new ArrayList<>();
		// Components are finished after every component they reach, so the list comes out in
		// reverse topological order.
		for (IndexedVertex<V> vertex : vertices) {
			if (!vertex.isIndexed()) {
				strongConnect(vertex);
			}
		}
		return this.components;
	}

	private void init() {
		this.nextIndex = 0;
		vertices.forEach(IndexedVertex::init);
		interned.values().forEach(IndexedVertex::init);
	}

	public Map<Component<V>, Set<Component<V>>> componentDependencies() {
		Map<V, Component<V>> scc = CollectionUtils.newMap();
		List<Component<V>> components = stronglyConnectedComponents();

		for (Component<V> component : components) {
			for (V dependency : component) {
				scc.put(dependency, component);
			}
		}

		Map<Component<V>, Set<Component<V>>> dependentScc = new HashMap<>();
		for (Component<V> component : components) {
			if (!dependentScc.containsKey(component)) {
				dependentScc.put(component, CollectionUtils.newSet());
			}
			Set<Component<V>> dependents = dependentScc.get(component);
			for (V dependency : component) {
				Component<V> depComp = scc.get(dependency);

				// Collects the components reached by edges leaving this component. A component
				// lists itself when an edge stays inside it, and one without outgoing edges maps
				// to an empty set.
				dependents.addAll(depComp.stream()
						.flatMap(d -> edgesByFrom.getOrDefault(internVertex(d), Collections.emptySet()).stream())
						.map(e -> scc.get(e.to.value))
						.collect(Collectors.toSet()));
			}
		}
		return dependentScc;

	}

	public List<Component<V>> topologicalSort() {
		Map<Component<V>, Set<Component<V>>> dependencies = componentDependencies();
		// An edge inside a component would make it its own predecessor, so it is left out here.
		dependencies.forEach((component, targets) -> targets.remove(component));
		return TopologicalSort.topologicalSort(dependencies);
	}

	// Tarjan's algorithm: indexes the vertex, recurses into its successors and pops a finished component off the stack
	private void strongConnect(IndexedVertex<V> vertex) {
		vertex.index = nextIndex;
		vertex.lowLink = nextIndex++;
		stack.push(vertex);
		vertex.onStack = true;

		for (DirectedEdge edge : edgesByFrom.getOrDefault(vertex, Collections.emptySet())) {
			IndexedVertex<V> other = edge.to;
			if (!other.isIndexed()) {
				// Recursion depth follows the search path, so very long chains need a deep call
				// stack.
				strongConnect(other);
				vertex.lowLink = Math.min(vertex.lowLink, other.lowLink);
			} else if (other.onStack) {
				// This edge leads back to a vertex still on the stack, which places it in the
				// current component.
				vertex.lowLink = Math.min(vertex.lowLink, other.index);
			}
		}

		// This vertex is the component root, and everything above it on the stack belongs to its
		// component.
		if (vertex.lowLink == vertex.index) {
			Component<V> scc = new Component<>();
			IndexedVertex<V> w = null;
			while (!(w = stack.pop()).equals(vertex)) {
				w.onStack = false;
				scc.add(w.value);
			}
			w.onStack = false;
			scc.add(w.value);
			components.add(scc);
		}
	}

	/**
	 * Creates a content graph model from the scc's belonging to the graph model
	 * @param components component set belonging to the dependency set
	 * @param dependencies dependency graph from which the scc's were computed
	 * @return content graph
	 */
	public static <V> ContentGraph<Component<V>, Void> createComponentGraph(List<Component<V>> components, ContentGraph<V, Void> dependencies) {
		ContentGraph<Component<V>, Void> sccDependencies = Graphs.newContentGraph();
		for (Component<V> component : components) {
			for (V element : component) {
				Set<V> successors = dependencies.successorContentSet(element);
				boolean loop = false;
				for (V successor : successors) {
					for (Component<V> successorComponent : components) {
						if (successorComponent.contains(successor)) {
							// Adds one edge per member and successor pair; a successor in the same
							// component gives a self edge.
							sccDependencies.addEdge(component, successorComponent);
							loop = true;
						}
					}
				}
				// A component already gets its vertex from addEdge when any member has a
				// successor; otherwise it is added here.
				if (!loop) {
					sccDependencies.addVertex(component);
				}
			}
		}
		return sccDependencies;
	}
}
