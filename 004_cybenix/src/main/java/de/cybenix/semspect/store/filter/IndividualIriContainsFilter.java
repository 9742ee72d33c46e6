/*
 * Matches nodes by the text of their IRI against a pattern string, using a match mode that says
 * how the pattern is applied. It holds no index state, and the cost estimator gives it a fixed
 * cost of nine times baseCost. Two filters are equal when the pattern, the mode and minus all
 * match.
 */
package de.cybenix.semspect.store.filter;

import java.util.Objects;

public class IndividualIriContainsFilter extends Constraint {

  // -------------------------------------------------------------------------
  // Attributes
  // -------------------------------------------------------------------------


  private String containsFilter;
  /**
   * The match mode used with containsFilter; equals compares it with ==.
   */
  private StringMatchMode stringFilterType;

  // -------------------------------------------------------------------------
  // Construction
  // -------------------------------------------------------------------------

  public IndividualIriContainsFilter(String iriContains, StringMatchMode stringFilterType, boolean minus) {
    // minus negates the match and is stored in the base class.
    super(minus);
    this.containsFilter = iriContains;
    this.stringFilterType = stringFilterType;
  }

  // -------------------------------------------------------------------------
  // Getter & Setter
  // -------------------------------------------------------------------------

  public String getContainsFilter() {
    return containsFilter;
  }

  public void setContainsFilter(String containsFilter) {
    this.containsFilter = containsFilter;
  }

  public StringMatchMode getStringFilterType() {
    return stringFilterType;
  }

  public void setStringFilterType(StringMatchMode stringFilterType) {
    this.stringFilterType = stringFilterType;
  }

  // -------------------------------------------------------------------------
  // Overrides
  // -------------------------------------------------------------------------

  @Override
  public String toString() {
    // This toString shows minus as a field and does not call describe, so the base class MINUS
    // wrapper is not used here.
    return "IndividualIRIContainsFilter{" +
      "containsFilter='" + containsFilter + '\'' +
      ", stringFilterType=" + stringFilterType +
      ", minus=" + minus +
      '}';
  }

  @Override
  public Constraint copy() {
    // Copies the pattern, the mode and minus; the cost is not carried over and starts at 0.
    return new IndividualIriContainsFilter(this.containsFilter, this.stringFilterType, this.minus);
  }

  @Override
  protected String describe() {
    // For example, the pattern abc gives IRI CONTAINS 'abc' followed by the name of the mode.
    return "IRI CONTAINS '%s', STRING FILTER TYPE: %s".formatted(containsFilter, stringFilterType);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    IndividualIriContainsFilter that = (IndividualIriContainsFilter) o;
    // super.equals has already checked the class and minus.
    return Objects.equals(containsFilter, that.containsFilter) && stringFilterType == that.stringFilterType;
  }

  @Override
  public int hashCode() {
    // Includes the base hash of minus, so the negated and plain forms of a filter usually get
    // different hashes.
    return Objects.hash(super.hashCode(), containsFilter, stringFilterType);
  }

  @Override
  public Object clone() {
    return copy();
  }
}
