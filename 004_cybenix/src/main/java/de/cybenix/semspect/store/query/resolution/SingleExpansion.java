/*
 * Resolves a property constraint with a single index query over the whole property, using the
 * caller's pattern unchanged. The subject positions are then narrowed to the node set by wrapping
 * the index result in a subject/object filter. The predicate and object scans delegate to that
 * same subject scan. For special predicates, container triples are read once and kept only when
 * their subject is in the node set, or kept in full when no node set is given. Unlike the per-node
 * variant, the query runs once no matter how many candidate subjects there are.
 */
package de.cybenix.semspect.store.query.resolution;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.index.iter.SizedTripleIterator;
import de.cybenix.dictionary.build.SortingIndex;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.a.k.iterator.SubjectObjectFilterIterator;
import de.cybenix.semspect.store.indices.container.ContainerIterator;
import de.cybenix.semspect.store.indices.property.PvIndices;
import de.cybenix.semspect.store.indices.property.PropertyIndex;
import de.cybenix.semspect.store.indices.container.ContainerIndex;
import de.cybenix.semspect.store.exploration.categories.UserDefinedCategoryManager;
import de.cybenix.semspect.store.indices.property.CtcIndices;

import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nullable;

public class SingleExpansion extends BaseFilterResolver {

    public SingleExpansion(PvIndices indices,
                           CtcIndices store,
                           PropertyIndex indexer,
                           @Nullable UserDefinedCategoryManager categoryResolver,
                           @Nullable SortingIndex stringIndex,
                           ContainerIndex containerIndex) {
        super(indices, store, indexer, categoryResolver, stringIndex, containerIndex);
    }

    @Override
    protected void scanByPredicate(@Nullable Set<Long> nodeList, long constraintProperty, IdTriple result, Consumer<IdTriple> collector) {
        // Predicate and object scans reuse the single-query subject scan.
        scanBySubject(nodeList, constraintProperty, result, collector);
    }

    @Override
    protected void scanByObject(@Nullable Set<Long> nodeList, long constraintProperty, IdTriple result, Consumer<IdTriple> collector) {
        scanBySubject(nodeList, constraintProperty, result, collector);
    }

    @Override
    protected void scanBySubject(@Nullable Set<Long> nodeList, long constraintProperty, IdTriple result, Consumer<IdTriple> collector) {
        // One query for the whole constraint property; no subject is fixed here, so subject
        // narrowing happens afterwards.
        SizedTripleIterator<IdTriple> predicate = indices.queryById(constraintProperty, result, null);

        // Only the subject side is given a set here; the object argument is null.
        SubjectObjectFilterIterator iterator = new SubjectObjectFilterIterator(nodeList, null, predicate);
        iterator.forEachRemaining(collector);

        if (indexer.isSpecialPredicate(result.getPredicate())) {

            ClassNode props = ontology.getNodesById().get(constraintProperty);
            // Container triples are produced for the unmodified pattern and filtered by subject in
            // the callback below.
            new ContainerIterator(props, store, containerIndex, result).forEach(triple -> {
                // A null node list accepts every container triple; otherwise the triple's subject
                // must be in the set.
                if (nodeList == null || nodeList.contains(triple.getSubject())) {
                    collector.accept(triple);
                }
            });
        }
    }
}
