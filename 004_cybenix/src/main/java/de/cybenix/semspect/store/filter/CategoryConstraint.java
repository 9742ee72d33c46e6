/*
 * Restricts nodes to the members of a category by building an outbound pattern on the RDF type
 * predicate, with the category name as its object. The name is kept in the inherited criterion,
 * while the category field holds a resolved id set that callers supply through setCategory.
 */
package de.cybenix.semspect.store.filter;

import de.cybenix.hierarchy.AbstractLongSet;
import de.cybenix.semspect.store.report.model.EdgeDirection;

import java.util.Objects;

public class CategoryConstraint extends AttributeFilter {

  /**
   * The constructor does not set it, so it stays null until setCategory is called; equals,
   * hashCode and copy do not use it.
   */
  private AbstractLongSet category;

  public CategoryConstraint(String category, boolean minus) {
    super("http://www.w3.org/1999/02/22-rdf-syntax-ns#type", EdgeDirection.OUT, category, minus);
  }

  public AbstractLongSet getCategory() {
    return category;
  }

  public void setCategory(AbstractLongSet category) {
    this.category = category;
  }

  public String getCategoryName() {
    return getCriterion().getObject();
  }

  public void setCategoryName(String category) {
    getCriterion().setObject(category);
  }

  @Override
  public String toString() {
    // Uses a plain MINUS prefix in place of the MINUS braces that the base class toString would
    // add.
    return (minus ? "MINUS " : "") + "IN CATEGORY " + getCriterion().getObject();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    CategoryConstraint that = (CategoryConstraint) o;
    return minus == that.minus && Objects.equals(this.criterion.getObject(), that.criterion.getObject());
  }

  @Override
  public int hashCode() {
    // Only the name is hashed. equals also checks minus, so a constraint and its negation share a
    // hash but are not equal.
    return Objects.hash(this.criterion.getObject());
  }

  @Override
  public Constraint copy() {
    // The copy keeps only the name and minus; the resolved set and the cost are not carried over.
    return new CategoryConstraint(this.criterion.getObject(), this.minus);
  }

  @Override
  public Object clone() {
    return copy();
  }
}
