/*
 * Builds a hit filter from a property filter by visiting it. Only definition sets produce real
 * checks; empty and single-value filters give NO_HITS, and conjunctions or-combine their parts.
 */
package de.cybenix.semspect.server.core.mapping;

import de.cybenix.semspect.server.core.model.propertyfilter.AndFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.DefinitionSetFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.EmptyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilterVisitor;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyValueFilter;

public class HitPredicateBuilder implements PropertyFilterVisitor<HitFilter>
{

    @Override
    public HitFilter visitRewritten(PropertyFilter filter)
    {
        return filter.accept(this);
    }

    @Override
    public HitFilter visitEmpty(EmptyFilter empty)
    {
        return HitFilter.NO_HITS;
    }

    @Override
    public HitFilter visitConjunction(AndFilter filter)
    {
        // An empty conjunction yields NO_HITS. NO_HITS parts fall away through HitFilter.and, so a
        // conjunction with only one definition set returns that set's filter itself.
        return filter.stream().map(f -> f.accept(this)).reduce(HitFilter::and).orElse(HitFilter.NO_HITS);
    }

    @Override
    public HitFilter visitValue(PropertyValueFilter single)
    {
        return HitFilter.NO_HITS;
    }

    @Override
    public HitFilter visitDefinitionSet(DefinitionSetFilter filter)
    {
        return new SingleHitFilter(filter);
    }
}
