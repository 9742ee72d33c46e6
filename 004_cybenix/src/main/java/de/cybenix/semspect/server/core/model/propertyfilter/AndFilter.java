/*
 * Conjunction of filter terms kept in a set that preserves insertion order, so duplicate terms are
 * stored once and iteration follows add order.
 */
package de.cybenix.semspect.server.core.model.propertyfilter;

import java.util.LinkedHashSet;

public class AndFilter extends LinkedHashSet<FilterTerm> implements PropertyFilter {

    @Override
    public <O> O accept(PropertyFilterVisitor<O> visitor) {
        return visitor.visitConjunction(this);
    }
}
