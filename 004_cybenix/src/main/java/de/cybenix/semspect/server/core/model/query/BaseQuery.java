/*
 * Shared ordering and paging state for queries, with setters that return the concrete subtype
 * through self() for chaining.
 */
package de.cybenix.semspect.server.core.model.query;

import de.cybenix.semspect.server.core.model.dossier.OrderByDirection;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;

import java.util.Optional;

public abstract class BaseQuery<T extends BaseQuery<T>> implements Query2 {
  private DossierPropertyDescriptor orderBy;
  private OrderByDirection orderDirection;
  private long offset;
  /**
   * -1 means no range; Query2.hasRange checks limit >= 0.
   */
  private long limit = -1;

  public T orderBy(DossierPropertyDescriptor descriptor, OrderByDirection direction) {
    orderBy = descriptor;
    orderDirection = direction;
    return self();
  }

  @Override
  public Optional<DossierPropertyDescriptor> getOrderBy() {
    // An order set on a property absent from getDefinitions is dropped here, so hasOrderBy turns
    // false; getDefinitions is called only when an order was set.
    return Optional.ofNullable(orderBy)
        .filter(descriptor -> getDefinitions().stream()
            .anyMatch(entry -> entry.getProperty().equals(descriptor.getProperty())));
  }

  @Override
  public Optional<OrderByDirection> getOrderDirection() {
    // Returned independently of getOrderBy, so a direction can be present while the order itself
    // is filtered out.
    return Optional.ofNullable(orderDirection);
  }

  /**
   * No checks are made here. A negative limit makes hasRange() false. If range is never called,
   * offset stays 0 and limit stays -1.
   */
  public T range(long offset, long limit) {
    this.offset = offset;
    this.limit = limit;
    return self();
  }

  @Override
  public long getOffset() {
    return offset;
  }

  @Override
  public long getLimit() {
    return limit;
  }

  protected abstract T self();
}
