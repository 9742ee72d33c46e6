/*
 * Query contract for ordering, paging and the property definitions to return.
 */
package de.cybenix.semspect.server.core.model.query;

import de.cybenix.semspect.server.core.model.dossier.OrderByDirection;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierEntry;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;

import java.util.Optional;
import java.util.Set;

public interface Query2 {
  default boolean hasOrderBy() {
    return getOrderBy().isPresent();
  }

  Optional<DossierPropertyDescriptor> getOrderBy();

  Optional<OrderByDirection> getOrderDirection();

  long getOffset();

  default boolean hasRange() {
    // A limit of 0 still counts as a range; only negatives, such as BaseQuery's default -1, mean
    // none.
    return getLimit() >= 0;
  }

  long getLimit();

  Set<DossierEntry> getDefinitions();
}
