/*
 * Immutable pair of an untyped value and the TermKind that classifies it.
 */
package de.cybenix.dictionary;

public class TypedValue {
  private final Object value;
  private final TermKind kind;

  TypedValue(Object value, TermKind kind) {
    this.value = value;
    this.kind = kind;
  }

  public Object getValue() {
    return value;
  }

  public TermKind getKind() {
    return kind;
  }
}
