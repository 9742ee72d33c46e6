/*
 * Graph node holding one content value, with equality, hash and text form all taken from that
 * content.
 */
package de.cybenix.utils.graph;

import java.util.StringJoiner;

public class ValueNode<C> implements Node2<C> {
  private final C content;

  public ValueNode(C content) { this.content = content; }

  @Override
  public C getContent() { return content; }

  /**
   * Content must be non-null, since equals and hashCode call it directly; nodes with equal
   * contents are equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) { return true; }
    if (o == null || getClass() != o.getClass()) { return false; }
    ValueNode<?> valueNode = (ValueNode<?>) o;
    return content.equals(valueNode.content);
  }

  @Override
  public int hashCode() {
    return content.hashCode();
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", ValueNode.class.getSimpleName() + "[", "]").add("content="
        + content).toString();
  }
}
