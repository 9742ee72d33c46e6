/*
 * Outcome of a category lookup: a CategoryLookupResult plus, for FOUND only, the set of matched
 * ids; instances come only from the static factories.
 */
package de.cybenix.semspect.server.backend.rdf.filter;

import java.util.Set;

public class LookupResult {
    private final CategoryLookupResult category;
    private final Set<String> ids;

    private LookupResult(CategoryLookupResult category, Set<String> ids) {
        this.category = category;
        this.ids = ids;
    }


    public static LookupResult ofId(String id) {
        return new LookupResult(CategoryLookupResult.FOUND, Set.of(id));
    }

    public static LookupResult ofIds(Set<String> ids) {
        // The caller's set is stored without copying, so later changes to it show through getIds.
        return new LookupResult(CategoryLookupResult.FOUND, ids);
    }

    public static LookupResult ofNoCategory() {
        // NO_CATEGORY and OBJECT_ID results carry null ids, so callers must check getCategory
        // before using getIds.
        return new LookupResult(CategoryLookupResult.NO_CATEGORY, null);
    }

    public static LookupResult ofObjectId() {
        return new LookupResult(CategoryLookupResult.OBJECT_ID, null);
    }

    public CategoryLookupResult getCategory() {
        return category;
    }

    public Set<String> getIds() {
        return ids;
    }
}
