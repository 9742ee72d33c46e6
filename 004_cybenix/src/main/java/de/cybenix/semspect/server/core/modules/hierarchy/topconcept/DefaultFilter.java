package de.cybenix.semspect.server.core.modules.hierarchy.topconcept;

import de.cybenix.semspect.server.core.expansion.Filter;
import de.cybenix.semspect.server.core.model.TopConcept;

/**
 * The default filter of the relation hierarchy: the top relation is hidden, so its children stand
 * in its place; no relation is excluded.
 */
public class DefaultFilter implements Filter<TopConcept> {

    @Override
    public boolean isHidden(TopConcept element) {
        return element.isTopRelation();
    }

    @Override
    public boolean isExcluded(TopConcept element) {
        return false;
    }
}
