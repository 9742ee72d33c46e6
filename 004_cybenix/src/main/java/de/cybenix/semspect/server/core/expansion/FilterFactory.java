/*
 * Static factories for the filters used when expanding hierarchies, each call building a new
 * instance. noFilter returns a builder that callers pass as a Filter. The two root variants create
 * the same CategoryFilter type and differ only in the second constructor argument, null or false.
 */
package de.cybenix.semspect.server.core.expansion;

import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.TopConcept;
import de.cybenix.semspect.server.core.storage.layered.CategoryFilter;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.storage.layered.ExclusionFilter;
import de.cybenix.semspect.server.core.modules.hierarchy.topconcept.DefaultFilter;

/**
 * Creates the filters used for expanding hierarchies.
 */
public class FilterFactory {

    public static <T> FilterBuilder<T> noFilter(){
        return new FilterBuilder<>();
    }

    public static Filter<Concept> forRoot(CategoryLabeler labeler) {
        return new CategoryFilter(labeler, null);
    }

    public static Filter<Concept> forRootIgnoring(CategoryLabeler labeler){
        return new CategoryFilter(labeler, false);
    }

    public static Filter<Concept> forNode(CategoryLabeler labeler){
        return new ExclusionFilter(labeler);
    }

    public static Filter<TopConcept> defaultFilter(){
        return new DefaultFilter();
    }
}
