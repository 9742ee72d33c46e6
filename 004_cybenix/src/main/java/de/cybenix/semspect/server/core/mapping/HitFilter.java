/*
 * Decides per cell and property whether a filter hit should be marked, with an always-false
 * constant and an or-combination of two filters.
 */
package de.cybenix.semspect.server.core.mapping;

import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.AbstractCellWithHitDTO;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;

public interface HitFilter
{
    HitFilter NO_HITS = (entity, property) -> false;

    boolean containsHit(AbstractCellWithHitDTO<?> entity, DossierPropertyDescriptor property);

    // a hit of either filter counts as a hit of the combination
    default HitFilter and(HitFilter other)
    {
        // NO_HITS is matched by reference, so combining with it returns the other filter itself,
        // without a wrapper.
        if(other == NO_HITS) return this;
        if(this == NO_HITS) return other;
        return (entity, property) -> containsHit(entity, property) || other.containsHit(entity, property);
    }
}
