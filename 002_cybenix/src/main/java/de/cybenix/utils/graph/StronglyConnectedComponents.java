/*
 * Computes strongly connected components of a directed graph built edge by edge, using Tarjan's
 * depth-first search. Values are wrapped in Vertex objects made canonical by vertexCache, so every
 * Edge and the search share one index, lowLink and onStack per value. computeComponents starts the
 * search from each listed vertex not yet indexed and records a component whenever its root
 * finishes; componentGraph and topologicalOrder build on that list to link components and order
 * them. Search state lives in the instance between calls and is reset on each rerun.
 */
package de.cybenix.utils.graph;

import de.cybenix.utils.common.CollectionUtils;
import de.cybenix.utils.graph.model.DirectedGraph;
import de.cybenix.utils.graph.model.GraphFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.stream.Collectors;

/**
 * Computes the strongly connected components of a directed graph using Tarjan's algorithm.
 */
public class StronglyConnectedComponents<V> {
  /**
   * Keyed by source vertex only; a vertex that is never a source has no entry and is treated as
   * having no outgoing edges.
   */
  private final Map<Vertex<V>, Set<Edge>> outgoingEdges = CollectionUtils.newMap();
  /**
   * Starting points for the search: edge sources and explicitly added vertices. Pure edge targets
   * are absent but are still reached through the recursion.
   */
  private final Set<Vertex<V>> vertices = CollectionUtils.newSet();
  /**
   * Next visit index, shared across the recursion and reset by init.
   */
  private int _counter = 0;
  /**
   * Holds the vertices of components still open; every pushed vertex is popped into some
   * component, so it is empty after each full run.
   */
  private Stack<Vertex<V>> stack = new Stack<>();
  /**
   * Maps a value's Vertex to the first instance created for it, so all lookups for that value
   * return the same object.
   */
  private final Map<Vertex<V>, Vertex<V>> vertexCache = CollectionUtils.newMap();
  /**
   * Null before the first run; non-null means vertices still carry indices from an earlier run.
   */
  private List<Component<V>> _result = null;

  public void addEdge(Edge edge) {
    // A new source gets an empty edge set and becomes a search starting point.
    if (!outgoingEdges.containsKey(edge.getSource())) {
      outgoingEdges.put(edge.getSource(), CollectionUtils.newSet());
      vertices.add(edge.getSource());
    }

    outgoingEdges.get(edge.getSource()).add(edge);
  }

  public void addEdges(Collection<Edge> edges) {
    edges.forEach(this::addEdge);
  }

  public void addEdgeBetween(V source, V target) {
    addEdge(createEdge(source, target));
  }

  public void addEdgeEntries(Collection<Map.Entry<V, V>> edges) {
    edges.forEach((entry) -> addEdgeBetween(entry.getKey(), entry.getValue()));
  }

  public void addVertex(V vertex) {
    vertices.add(vertexOf(vertex));
  }

  public void addVertices(Collection<V> vertices) {
    vertices.forEach(this::addVertex);
  }

  @SuppressWarnings("NonBooleanMethodNameMayNotStartWithQuestion")
  protected Vertex<V> vertexOf(V value) {
    // A throwaway Vertex serves as the lookup key, since Vertex equality depends only on the
    // wrapped value.
    final Vertex<V> node = new Vertex<>(value);
    final Vertex<V> cachedVertex = vertexCache.get(node);

    if (cachedVertex == null) {
      vertexCache.put(node, node);
      return node;
    } else {
      return cachedVertex;
    }
  }

  protected Edge createEdge(Object source, Object target) {
    return new Edge(this, source, target);
  }

  public List<Component<V>> computeComponents() {
    // Without this reset every vertex would still look indexed from the previous run, the loop
    // would skip them all, and the new result would be empty.
    if (_result != null) {
      init();
    }

    _result = new ArrayList<>();

    for (Vertex<V> vertex : vertices) {
      if (!vertex.isIndexed()) {
        strongConnect(vertex);
      }
    }

    return _result;
  }

  private void init() {
    _counter = 0;
    vertices.forEach(Vertex::init);
    // Edge targets that are neither sources nor added vertices live only in the cache, so it is
    // reset too.
    vertexCache.values().forEach(Vertex::init);
  }

  public Map<Component<V>, Set<Component<V>>> componentGraph() {
    // Maps each value to its component so an edge target can be turned into the component
    // containing it.
    final Map<V, Component<V>> belongsTo = CollectionUtils.newMap();
    final List<Component<V>> result = computeComponents();

    for (final Component<V> component : result) {
      for (V value : component) {
        belongsTo.put(value, component);
      }
    }

    final Map<Component<V>, Set<Component<V>>> ret = new HashMap<>();

    for (final Component<V> component : result) {
      if (!ret.containsKey(component)) {
        ret.put(component, CollectionUtils.newSet());
      }

      final Set<Component<V>> edges = ret.get(component);

      // Maps the outgoing edges of the value's component to their target components. An internal
      // edge makes a component its own successor, e.g. a→b, b→a gives {a,b}→{a,b}. Components are
      // hash keys by content and must not be changed while in the map.
      for (V value : component)
        edges.addAll(
            belongsTo.get(value).stream()
                .flatMap((v) -> outgoingEdges.getOrDefault(vertexOf(v), Collections.emptySet()).stream())
                .map((e) -> belongsTo.get(e.getTarget().getElement()))
                .collect(Collectors.toSet())
        );
    }

    return ret;
  }

  public List<Component<V>> topologicalOrder() {
    final Map<Component<V>, Set<Component<V>>> graph = componentGraph();
    // Drops those self-links, since the sort would otherwise treat each such component as lying on
    // a cycle.
    graph.forEach((component, successors) -> successors.remove(component));
    return TopologicalSort.sortTopologically(graph);
  }

  private void strongConnect(Vertex<V> vertex) {
    vertex.setIndex(_counter);
    // Index and lowLink both start at the current visit number before the counter moves on.
    vertex.lowLink = _counter++;

    stack.push(vertex);
    vertex.onStack = true;

    // With edges a→b, b→a, b→c and a searched first: a gets 0, b 1, c 2; c has no edges and closes
    // as {c}; back in b, a is on the stack so b's lowLink drops to 0; a then closes as {a,b}. The
    // result is [{c}, {a,b}]. Recursion depth grows with the longest path the search follows.
    for (Edge edge : outgoingEdges.getOrDefault(vertex, Collections.emptySet())) {
      final Vertex<V> successor = edge.getTarget();

      if (!successor.isIndexed()) {
        strongConnect(successor);
        // The successor's subtree may reach back to an older open vertex, and its lowLink carries
        // that up.
        vertex.lowLink = Math.min(vertex.lowLink, successor.lowLink);
      } else if (successor.onStack) {
        // An indexed successor that is still on the stack belongs to a component not yet closed;
        // an indexed one off the stack is in a finished component and is ignored.
        vertex.lowLink = Math.min(vertex.lowLink, successor.getIndex());
      }
    }

    // the vertex is the root of a component: pop all its members from the stack
    if (vertex.lowLink == vertex.getIndex()) {
      final Component<V> component = new Component<>();

      Vertex<V> w;
      do {
        w = stack.pop();
        w.onStack = false;
        component.add(w.getElement());
      } while (!w.equals(vertex));

      _result.add(component);
    }
  }

  /**
   * Static and independent of instance state: links each component to every component holding a
   * successor of one of its members, its own included, using the given original graph.
   */
  public static <V> DirectedGraph<Component<V>, Void> buildComponentGraph(List<Component<V>> components, DirectedGraph<V, Void> original) {
    final DirectedGraph<Component<V>, Void> result = GraphFactory.newGraph();

    for (final Component<V> component : components) {
      for (V vertex : component) {
        final Set<V> succ = original.successors(vertex);
        // Tracked per member, so a component gets addVertex whenever any of its members has no
        // successors, even if other members add edges.
        boolean outgoing = false;

        for (V v : succ) {
          for (final Component<V> w : components) {
            if (w.contains(v)) {
              result.addEdge(component, w);
              outgoing = true;
            }
          }
        }

        if (!outgoing) {
          result.addVertex(component);
        }
      }
    }

    return result;
  }
}
