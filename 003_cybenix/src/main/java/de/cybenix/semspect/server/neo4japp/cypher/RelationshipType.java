/*
 * Named relationship type that keeps its name as a SymbolicName. Equality and hashing use only
 * that name, so two types with the same name match in sets, in maps and in RelationshipPattern
 * equality.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import java.util.Objects;

public class RelationshipType implements CypherElement {
  // Marks a relationship without a type.
  public static final RelationshipType NONE = new RelationshipType("NONE");

  private final SymbolicName name;

  RelationshipType(String name) {
    this.name = new SymbolicName(name);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    var label = (RelationshipType) o;
    return name.equals(label.name);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name);
  }

  public SymbolicName getName() {
    return this.name;
  }
}
