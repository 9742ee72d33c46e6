/*
 * Tests whether a node has any outbound value for a property, or, when minus is set, that it has
 * none; its pattern holds the property and no object.
 */
package de.cybenix.semspect.store.filter;

import de.cybenix.semspect.store.report.model.EdgeDirection;

public class ExistsFilter extends AttributeFilter {

  public ExistsFilter(String what, boolean minus) {
    super(what, EdgeDirection.OUT, null, minus);
  }

  public String getSubject() {
    return criterion.getSubject();
  }

  @Override
  public boolean equals(Object o) {
    return super.equals(o);
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }

  @Override
  public Constraint copy() {
    // Rebuilds the filter from the property and minus only, so the cost starts again at 0.
    return new ExistsFilter(criterion.getSubject(), minus);
  }

  @Override
  public String toString() {
    // When minus is set the text switches to FILTER NOT EXISTS instead of using the MINUS wrapper.
    if(minus) {
      return "FILTER NOT EXISTS " + criterion.getSubject();
    } else {
      return "FILTER EXISTS " + criterion.getSubject();
    }
  }

  @Override
  public Object clone() {
    return copy();
  }
}
