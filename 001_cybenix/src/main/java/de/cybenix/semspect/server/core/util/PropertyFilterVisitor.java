/*
 * Flattens one filter expression into a FilterList supplied by the caller. create binds that list
 * and the root, and collect dispatches the root through accept to the matching visit method.
 */
package de.cybenix.semspect.server.core.util;

import de.cybenix.semspect.server.core.model.propertyfilter.EmptyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterExpression;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterList;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterVisitor;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.ValueFilter;

public class PropertyFilterVisitor implements FilterVisitor<Void> {

  private final FilterList collected;
  private final FilterExpression root;

  private PropertyFilterVisitor(FilterList collected, FilterExpression root) {
    this.collected = collected;
    this.root = root;
  }

  public void collect() {
    apply(root);
  }

  @Override
  public Void apply(FilterExpression filter) {
    return filter.accept(this);
  }

  @Override
  public Void visitEmpty(EmptyFilter e) {
    // An empty filter adds nothing and leaves the collected list unchanged.
    return null;
  }

  @Override
  public Void visitFilterList(FilterList list) {
    // The list's elements are added directly; they are not visited in turn.
    collected.addAll(list);
    return null;
  }

  @Override
  public Void visitFilter(PropertyFilter filter) {
    collected.add(filter);
    return null;
  }

  @Override
  public Void visitFilter(ValueFilter filter) {
    collected.add(filter);
    return null;
  }

  public static PropertyFilterVisitor create(FilterList returnValue, FilterExpression filter) {
    return new PropertyFilterVisitor(returnValue, filter);
  }
}
