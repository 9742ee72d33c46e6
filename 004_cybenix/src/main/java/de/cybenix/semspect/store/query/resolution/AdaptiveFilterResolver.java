/*
 * Routes each triple scan to one of two resolvers, depending on how many individuals it must
 * cover. The two resolvers are built in the constructor from the same indices, dictionary,
 * category manager, string index and container index as the base class. estimateSize counts the
 * given element set. When that set is null, it counts the set the class hierarchy returns for the
 * class id instead. Below the threshold the scan goes to the per-node resolver, otherwise to the
 * single-expansion one.
 */
package de.cybenix.semspect.store.query.resolution;

import de.cybenix.dictionary.build.SortingIndex;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.semspect.store.exploration.categories.UserDefinedCategoryManager;
import de.cybenix.semspect.store.indices.container.ContainerIndex;
import de.cybenix.semspect.store.indices.property.CtcIndices;
import de.cybenix.semspect.store.indices.property.PropertyIndex;
import de.cybenix.semspect.store.indices.property.PvIndices;

import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

public class AdaptiveFilterResolver extends BaseFilterResolver {
    /**
     * Both delegates get the same constructor arguments as this instance, so either branch sees
     * the same data and differs only in how it scans.
     */
    private final SingleExpansion indexedResolver;
    private final PerNodeExpansion scanResolver;

    public AdaptiveFilterResolver(@NotNull PvIndices indices, @NotNull CtcIndices store, @NotNull PropertyIndex indexer,
                                  @Nullable UserDefinedCategoryManager categoryResolver, @Nullable SortingIndex stringIndex, ContainerIndex containerIndex) {
        super(indices, store, indexer, categoryResolver, stringIndex, containerIndex);
        indexedResolver = new SingleExpansion(indices, store, indexer, categoryResolver, stringIndex, containerIndex);
        scanResolver = new PerNodeExpansion(indices, store, indexer, categoryResolver, stringIndex,containerIndex);
    }

    @Override
    protected void scanByPredicate(@Nullable Set<Long> elements, long indClassId,
                                   IdTriple triplePattern,
                                   Consumer<IdTriple> tripleConsumer) {
        int estimate = estimateSize(elements, indClassId);
        // The predicate cutoff is lower than the 3000 used for subject and object scans: 999
        // elements go to scanResolver, 1000 go to indexedResolver.
        if (estimate < 1000) {
            scanResolver.scanByPredicate(elements, indClassId, triplePattern, tripleConsumer);
        } else {
            indexedResolver.scanByPredicate(elements, indClassId, triplePattern, tripleConsumer);
        }
    }

    @Override
    protected void scanByObject(@Nullable Set<Long> elements, long indClassId,
                                IdTriple triplePattern,
                                Consumer<IdTriple> tripleConsumer) {
        int estimate = estimateSize(elements, indClassId);
        var cls = ontology.getNodesById().get(indClassId);
        // With 2999 elements the per-node scan runs; with 3000 or more the indexed expansion runs.
        if (estimate < 3000) {
            scanResolver.scanByObject(elements, indClassId, triplePattern, tripleConsumer);
        } else {
            indexedResolver.scanByObject(elements, indClassId, triplePattern, tripleConsumer);
        }
    }

    /**
     * A null element set stands for the class's own member set, so that set's size becomes the
     * estimate.
     */
    private int estimateSize(@Nullable Set<Long> elements, long indClassId) {
        if (elements == null) {
            elements = classHierarchy.getNodeById(indClassId);
        }
        return elements.size();
    }

    @Override
    protected void scanBySubject(@Nullable Set<Long> elements, long indClassId,
                                 IdTriple triplePattern,
                                 Consumer<IdTriple> tripleConsumer) {
        int estimate = estimateSize(elements, indClassId);
        // Same 3000 cutoff as scanByObject; the estimate counts individuals, not triples.
        if (estimate < 3000) {
            scanResolver.scanBySubject(elements, indClassId, triplePattern, tripleConsumer);
        } else {
            indexedResolver.scanBySubject(elements, indClassId, triplePattern, tripleConsumer);
        }
    }
}
