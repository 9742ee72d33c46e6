/*
 * Compares a node's IRI against a string value with a comparison operator, optionally negated
 * through minus.
 */
package de.cybenix.semspect.store.filter;

import java.util.Objects;

import de.cybenix.rdf.ComparisonOperator;

public class IriConstraint extends Constraint {

  /**
   * The comparison operator applied between the IRI and value.
   */
  protected ComparisonOperator property;
  protected String value;

  public IriConstraint(ComparisonOperator property, String value, boolean minus) {
    super(minus);
    this.value = value;
    this.property = property;
  }

  public ComparisonOperator getProperty() {
    return property;
  }

  public void setProperty(ComparisonOperator property) {
    this.property = property;
  }

  public String getValue() {
    return value;
  }

  @Override
  public Constraint copy() {
    // Copies the operator, the value and minus; the cost starts at 0.
    return new IriConstraint(this.property, this.value, this.minus);
  }

  @Override
  protected String describe() {
    // Prints IRI, then the text of the operator, then the value.
    return "IRI %s %s".formatted(property.toString(), value);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    IriConstraint that = (IriConstraint) o;
    // The operators are compared with ==; minus has already been checked by super.equals.
    return property == that.property && Objects.equals(value, that.value);
  }

  @Override
  public int hashCode() {
    // minus is not hashed, so the negated and plain forms share a hash.
    return Objects.hash(property, value);
  }

  @Override
  public Object clone() {
    return copy();
  }
}
