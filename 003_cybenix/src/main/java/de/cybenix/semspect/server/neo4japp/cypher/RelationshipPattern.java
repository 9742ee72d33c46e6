/*
 * Describes one relationship between two node patterns. It renders as Cypher pattern text through
 * toCypher, or as just its variable when it is used as an expression. Equality and hashing cover
 * all five fields, so two patterns with the same nodes, type, direction and variable are
 * interchangeable as map keys.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.core.exception.MissingNameException;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

public class RelationshipPattern implements VariableBearing, Expression {

  final NodePattern startNode;
  final RelationshipType label;
  final NodePattern endNode;
  final Direction direction;
  /**
   * Null when the relationship is unnamed; findVariable exposes it as an Optional.
   */
  final String variable;

  RelationshipPattern(NodePattern startNode, RelationshipType label, NodePattern endNode, Direction direction, @Nullable String variable) {
    this.startNode = startNode;
    this.label = label;
    this.endNode = endNode;
    this.direction = direction;
    this.variable = variable;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    RelationshipPattern that = (RelationshipPattern) o;
    return Objects.equals(startNode, that.startNode)
      && Objects.equals(label, that.label)
      && Objects.equals(endNode, that.endNode)
      && direction == that.direction
      && Objects.equals(variable, that.variable);
  }

  @Override
  public int hashCode() {
    return Objects.hash(startNode, label, endNode, direction, variable);
  }

  @Override
  public Optional<String> findVariable() {
    return Optional.ofNullable(variable);
  }

  /**
   * Throws MissingNameException for an unnamed pattern, as render(QueryParams) does.
   */
  public String variableName() {
    return findVariable()
      .orElseThrow(() -> new MissingNameException("No variable name set"));
  }

  String render(boolean omitStart, QueryParams params) {

    // When omitStart is set, the start node text is dropped and the result begins with the arrow;
    // toCypher always passes false.
    var startRender = omitStart ? "" : startNode.toCypher(params);
    var endRender = endNode.toCypher(params);

    var label = "[" + findVariable().orElse("");
    // Compared by identity, so only the shared NONE instance is left out and the brackets then
    // hold just the variable, or nothing.
    if (this.label != RelationshipType.NONE) {
      label += ":" + this.label.getName().quoted();
    }
    label += "]";

    @Nullable String startArrow = null;
    @Nullable String endArrow = null;

    // Example: nodes a and b, variable r and type T give a-[r:T]->b for OUTGOING and a<-[r:T]-b
    // for INCOMING, and BIDIRECTIONAL has no arrowhead; a, b and T stand for their rendered forms.
    switch (this.direction) {
      case OUTGOING -> {
        startArrow = "-";
        endArrow = "->";
      }
      case INCOMING -> {
        startArrow = "<-";
        endArrow = "-";
      }
      case BIDIRECTIONAL -> {
        startArrow = "-";
        endArrow = "-";
      }
      default -> { }
    }

    return startRender + startArrow + label + endArrow + endRender;
  }

  @Override
  public String toCypher(QueryParams params) {
    return render(false, params);
  }

  public NodePattern getStartNode() {
    return this.startNode;
  }

  public RelationshipType getLabel() {
    return this.label;
  }

  public NodePattern getEndNode() {
    return this.endNode;
  }

  public Direction getDirection() {
    return this.direction;
  }

  /**
   * Where the pattern stands in for an expression it renders as its variable alone, so an unnamed
   * pattern throws MissingNameException; params are unused.
   */
  @Override
  public String render(QueryParams params) {
    return findVariable()
      .orElseThrow(() -> new MissingNameException("var name not set"));
  }
}
