/*
 * Resolves a property constraint by running one index query per candidate subject and passing each
 * match to the collector. The predicate, object and subject scans all take that same per-subject
 * path. When the caller's predicate is a special predicate, a second pass does the same per
 * subject over container entries built from the constraint property's hierarchy node. Without a
 * caller-supplied node set, the candidate subjects come from the hierarchy lookup of the
 * constraint property id.
 */
package de.cybenix.semspect.store.query.resolution;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.dictionary.build.SortingIndex;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.semspect.store.indices.container.ContainerIterator;
import de.cybenix.semspect.store.indices.property.PvIndices;
import de.cybenix.semspect.store.indices.property.PropertyIndex;
import de.cybenix.semspect.store.indices.container.ContainerIndex;
import de.cybenix.semspect.store.exploration.categories.UserDefinedCategoryManager;
import de.cybenix.semspect.store.indices.property.CtcIndices;

import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nullable;

public class PerNodeExpansion extends BaseFilterResolver {

    public PerNodeExpansion(PvIndices indices, CtcIndices store, PropertyIndex indexer, @Nullable UserDefinedCategoryManager categoryResolver, @Nullable SortingIndex stringIndex, ContainerIndex containerIndex) {
        super(indices, store, indexer, categoryResolver, stringIndex, containerIndex);
    }

    @Override
    protected void scanByPredicate(@Nullable Set<Long> nodeList, long constraintProperty, IdTriple result, Consumer<IdTriple> collector) {
        // Predicate and object scans delegate to the subject scan, so every lookup here is pinned
        // to one subject at a time.
        scanBySubject(nodeList, constraintProperty, result, collector);
    }

    @Override
    protected void scanByObject(@Nullable Set<Long> nodeList, long constraintProperty, IdTriple result, Consumer<IdTriple> collector) {
        scanBySubject(nodeList, constraintProperty, result, collector);
    }

    @Override
    protected void scanBySubject(@Nullable Set<Long> nodeList, long constraintProperty, IdTriple result, Consumer<IdTriple> collector) {
        if (nodeList == null) {
            // With no node list, the candidate subjects are the ids the hierarchy returns for the
            // constraint property id.
            nodeList = classHierarchy.getNodeById(constraintProperty);
        }

        // Works on a copy so the caller's pattern keeps its own subject; only the copy's subject
        // is overwritten in the loops below.
        IdTriple copy = new IdTriple(result);

        for (Long s : nodeList) {
            copy.setSubject(s);

            // The subject is fixed in the copy, so each query returns only that subject's triples
            // for the property; they go straight to the collector.
            indices.queryById(constraintProperty, copy, null)
                    .forEachRemaining(collector);
        }

        // The special-predicate test uses the caller's original predicate, which the copy shares
        // because only its subject is changed.
        if (indexer.isSpecialPredicate(result.getPredicate())) {

            ClassNode props = ontology.getNodesById().get(constraintProperty);

            for(Long s: nodeList){
                // The same copy is reused for the container pass, again with one subject per
                // container iteration.
                copy.setSubject(s);
                new ContainerIterator(props, store, containerIndex, copy).forEach(collector);
            }
        }
    }

}
