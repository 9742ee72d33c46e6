/*
 * A directed edge between two vertices of a StronglyConnectedComponents instance, compared by its
 * endpoint vertices.
 */
package de.cybenix.utils.graph;

public class Edge {
  final Vertex source;
  final Vertex target;
  final StronglyConnectedComponents graph;

  public Edge(StronglyConnectedComponents graph, Object source, Object target) {
    this.graph = graph;

    // Endpoints are resolved through the graph's vertex cache, so edges built from equal values
    // share one Vertex object and its search state.
    this.source = this.graph.vertexOf(source);
    this.target = this.graph.vertexOf(target);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final Edge edge = (Edge) o;

    if (!source.equals(edge.source)) return false;
    return target.equals(edge.target);
  }

  @Override
  public int hashCode() {
    // Mixes the endpoints in order, so a→b and b→a generally hash differently.
    int result = source.hashCode();
    result = 31 * result + target.hashCode();
    return result;
  }

  public Vertex getSource() {
    return source;
  }

  public Vertex getTarget() {
    return target;
  }
}
