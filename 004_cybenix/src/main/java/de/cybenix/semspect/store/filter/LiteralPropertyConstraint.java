/*
 * Compares the literal values of a property against a given literal using a comparison operator,
 * optionally negated. The property goes into the inherited outbound pattern with no object, while
 * the operator and the literal are held here. The cost estimator prices this constraint at six
 * times baseCost.
 */
package de.cybenix.semspect.store.filter;

import java.util.Objects;

import org.eclipse.rdf4j.model.Literal;

import de.cybenix.rdf.ComparisonOperator;
import de.cybenix.semspect.store.report.model.EdgeDirection;

public class LiteralPropertyConstraint extends AttributeFilter {

  protected ComparisonOperator property;
  protected Literal literal;

  public LiteralPropertyConstraint(String attribute, ComparisonOperator property, Literal value, boolean minus) {
    super(attribute, EdgeDirection.OUT, null, minus);
    this.literal = value;
    this.property = property;
  }

  public ComparisonOperator getProperty() {
    return property;
  }

  public void setProperty(ComparisonOperator property) {
    this.property = property;
  }

  public Literal getLiteral() {
    return literal;
  }

  @Override
  protected String describe() {
    // Reads as property, operator, literal; for example, an age property with a greater-than
    // operator and the literal 30.
    return "%s %s %s".formatted(criterion.getSubject(), property.toString(), literal);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    LiteralPropertyConstraint that = (LiteralPropertyConstraint) o;
    // super.equals checks the class, minus and whatever AttributeFilter compares; the operator and
    // the literal are compared after that.
    return property == that.property && Objects.equals(literal, that.literal);
  }

  @Override
  public int hashCode() {
    // Only the operator and the literal are hashed; the property IRI is left out, so constraints
    // on different properties can share a hash.
    return Objects.hash(property, literal);
  }

  @Override
  public Constraint copy() {
    // Rebuilds the constraint from the property IRI, the operator, the literal and minus; the cost
    // starts at 0.
    return new LiteralPropertyConstraint(getCriterion().getSubject(), property, literal, minus);
  }

  @Override
  public Object clone() {
    return copy();
  }
}
