/*
 * Groups the shared store, indices, property index, dictionary and ontology as protected final
 * references for subclasses, taking the dictionary from indices and the ontology from the store's
 * context.
 */
package de.cybenix.semspect.store.query.exploration;

import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.semspect.store.indices.property.CtcIndices;
import de.cybenix.semspect.store.indices.property.PropertyIndex;
import de.cybenix.semspect.store.indices.property.PvIndices;

public class QueryContext {

    protected final CtcIndices store;
    protected final PvIndices indices;
    protected final PropertyIndex indexer;
    protected final CompactDictionary dictionary;
    protected final AbstractHierarchy ontology;

    public QueryContext(PvIndices indices, CtcIndices store, PropertyIndex indexer) {
        this.indices = indices;
        this.dictionary = indices.getDictionary();
        this.indexer = indexer;
        this.store = store;
        // Throws ClassCastException when the store's context is not an AbstractHierarchy.
        ontology = (AbstractHierarchy) store.getContext();
    }
}
