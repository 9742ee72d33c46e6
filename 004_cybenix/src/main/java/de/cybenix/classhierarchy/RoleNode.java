/*
 * Pairs a property node with a direction, so that a graph walk can treat one node reached as
 * inverse and reached as non-inverse as two separate states; equality and hashing use both fields,
 * which lets instances serve as entries in a visited set.
 */
package de.cybenix.classhierarchy;

import java.util.Objects;

import de.cybenix.rdf.PropertyDirection;

/**
 * Associates a property node with a role.
 */
class RoleNode {

  private PropertyNode node;

  private PropertyDirection role;

  public RoleNode(PropertyNode node, PropertyDirection role) {
    this.node = node;
    this.role = role;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    RoleNode roleNode = (RoleNode) o;
    return node.equals(roleNode.node) && role == roleNode.role;
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, keeping hash-based sets consistent with
    // equality.
    return Objects.hash(node, role);
  }

  public PropertyNode getNode() {
    return node;
  }

  public void setNode(PropertyNode node) {
    this.node = node;
  }

  public PropertyDirection getRole() {
    return role;
  }

  public void setRole(PropertyDirection role) {
    this.role = role;
  }
}
