/*
 * Finds the triples of one predicate that connect nodes of a start class to nodes of an end class,
 * optionally narrowed to given subject and object node sets, and returns them through a
 * caller-chosen wrapping iterator. queryWith is the shared core: it resolves both class IRIs, puts
 * the predicate into the builder's pattern, and asks useIndexScan which plan to run. It then
 * either opens one bounded index scan with type filters or runs collectSubQueries, which opens one
 * sub-query per node of the smaller side and concatenates them. queryProperties and
 * queryPropertyPaths only choose the builder type and the filtering wrapper, and the passed
 * builder is configured in place on both paths.
 */
package de.cybenix.semspect.store.query.connection;

import de.cybenix.bitmap.quad.PositionedQuad;
import de.cybenix.query.cursor.ConcatCursor;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.PairRole;
import de.cybenix.core.index.triples.TripleOrder;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.index.iter.SizedTripleIterator;
import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.a.k.iterator.PositionedFilterIterator;
import de.cybenix.a.k.iterator.SubjectObjectFilterIterator;
import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.query.iterator.ConstantValueIterator;
import de.cybenix.semspect.store.indices.ctc.BaseCtcIndex;
import de.cybenix.semspect.store.indices.property.CtcIndices;
import de.cybenix.semspect.store.indices.combined.HandleIndexBuilder;
import de.cybenix.semspect.store.indices.combined.IndexBuilder;
import de.cybenix.semspect.store.indices.combined.KeyIndexBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.eclipse.rdf4j.model.IRI;

public class ExplorationQuery {

    private final CtcIndices store;
    private final CompactDictionary dictionary;
    private final AbstractHierarchy ontology;
    /**
     * Read on every useIndexScan call, so a changed mode takes effect for the next query without
     * rebuilding this object.
     */
    private final Supplier<ExplorationMode> modeSupplier;

    /**
     * The store's context must be an AbstractHierarchy; otherwise the cast throws
     * ClassCastException here.
     */
    public ExplorationQuery(CtcIndices store, Supplier<ExplorationMode> modeSupplier) {
        this.store = store;
        this.dictionary = store.getDictionary();
        this.ontology = (AbstractHierarchy) store.getContext();
        this.modeSupplier = modeSupplier;
    }


    /**
     * A null filter set means that side is not narrowed. nodeOrder is only used when sorted is
     * true, and the wrapper is applied last to whichever iterator the chosen plan produced.
     */
    public <T extends IdTriple, SELF extends IndexBuilder<T, SELF>>
    SizedTripleIterator<T> queryWith(IndexBuilder<T, SELF> builder,
                                     IRI start,
                                     IRI end,
                                     long property,
                                     @Nullable Set<Long> filterSubjects,
                                     @Nullable Set<Long> filterObjects,
                                     @Nonnull PairRole nodeOrder,
                                     boolean bidirectional,
                                     boolean sorted,
                                     Function<SizedTripleIterator<T>, SizedTripleIterator<T>> wrapper) {
        long startId = dictionary.getId(start.toString(), TripleRole.OBJECT);
        long endId = dictionary.getId(end.toString(), TripleRole.OBJECT);
        // At this point the pattern carries only the predicate; collectSubQueries copies it from
        // the builder and adds a subject or object for each node.
        T pattern = builder.getFactory().get();
        pattern.setPredicate(property);
        builder.setPattern(pattern, false);

        TripleOrder targetOrder = null;
        // Example: sorted with nodeOrder SUBJECT gives PSO, and sorted with OBJECT gives POS.
        // Unsorted leaves null, and only a null order lets the dynamic mode pick per-node
        // sub-queries.
        if (sorted) {
            targetOrder = nodeOrder.equals(PairRole.SUBJECT) ? TripleOrder.PSO : TripleOrder.POS;
        }

        SizedTripleIterator<T> iterator;

        if (useIndexScan(targetOrder, startId, endId, filterSubjects, filterObjects)) {
            iterator = collectSubQueries(startId, endId, bidirectional, filterSubjects, filterObjects, builder);
        } else {
            Set<Integer> subjectTypes = null;
            Set<Integer> objectTypes = null;

            // type filters are only computed for node sets below this size
            if (filterSubjects != null && filterSubjects.size() < 3000000) {
                subjectTypes = store.getIndicesIDManager().indexesOfNodes(filterSubjects.stream());
            }

            if (filterObjects != null && filterObjects.size() < 3000000) {
                objectTypes = store.getIndicesIDManager().indexesOfNodes(filterObjects.stream());
            }

            // Subject-side types go in as included types and object-side types as excluded types,
            // the same assignment that collectSubQueries uses.
            iterator = builder.setBoundIds(startId, endId)
                    .setIncludedTypes(subjectTypes)
                    .setExcludedTypes(objectTypes)
                    .setInclusive(true)
                    .setDirection(targetOrder, true)
                    .setBidirectional(bidirectional)
                    .openIndex().open();
        }

        return wrapper.apply(iterator);
    }


    /**
     * Uses plain IdTriple keys and re-applies both node filters to the results through
     * SubjectObjectFilterIterator.
     */
    public SizedTripleIterator<IdTriple> queryProperties(IRI start,
                                                         IRI end,
                                                         @Nullable Set<Long> filterSubjects,
                                                         @Nullable Set<Long> filterObjects,
                                                         @Nonnull PairRole nodeOrder,
                                                         long property,
                                                         boolean bidirectional,
                                                         boolean sorted) {
        return queryWith(new KeyIndexBuilder(new IdTriple(), store),
                start, end, property,
                filterSubjects, filterObjects,
                nodeOrder, bidirectional, sorted,
                iter -> new SubjectObjectFilterIterator(filterSubjects, filterObjects, iter));
    }

    /**
     * Yields PositionedQuad results. The builder is marked filtered for every predicate except the
     * top property, and quadFilter, which may be null, is handed to PositionedFilterIterator
     * together with both node sets.
     */
    public SizedTripleIterator<PositionedQuad> queryPropertyPaths(IRI start,
                                                                  IRI end,
                                                                  @Nullable Set<Long> filterSubjects,
                                                                  @Nullable Set<Long> filterObjects,
                                                                  @Nonnull PairRole nodeOrder,
                                                                  long property,
                                                                  boolean bidirectional,
                                                                  boolean sorted,
                                                                  @Nullable Predicate<PositionedQuad> quadFilter) {
        return queryWith(new HandleIndexBuilder(new PositionedQuad(), store)
                        .setFiltered(!isTopProperty(property)),
                start, end, property,
                filterSubjects, filterObjects,
                nodeOrder, bidirectional, sorted,
                iter -> new PositionedFilterIterator(filterSubjects, filterObjects, iter, quadFilter));
    }

    /**
     * Resolves the id back to its string through the dictionary and compares it with the fixed
     * top-property IRI.
     */
    protected boolean isTopProperty(long predicate) {
        return isTopPropertyIri(dictionary.getObjectString(predicate).toString());
    }

    protected boolean isTopPropertyIri(String iri) {
        return iri.equals("http://www.semspect.de/topProperty");
    }

    /**
     * A side without a filter set falls back to the nodes the ontology holds for its class id. The
     * smaller side drives the loop: with 10 subjects and 200 objects, ten sub-queries are opened,
     * each with a fixed subject. When both sides are the same size, the object side drives.
     */
    private <T extends IdTriple, SELF extends IndexBuilder<T, SELF>>
    SizedTripleIterator<T> collectSubQueries(long start,
                                             long end,
                                             boolean bidirectional,
                                             @Nullable Set<Long> filterSubjects,
                                             @Nullable Set<Long> filterObjects,
                                             IndexBuilder<T, SELF> builder) {
        Set<Long> allSubjects = filterSubjects != null ? filterSubjects : ontology.getNodeById(start);
        Set<Long> allObjects = filterObjects != null ? filterObjects : ontology.getNodeById(end);

        Set<Long> smallerSet = allSubjects.size() < allObjects.size() ? allSubjects : allObjects;
        Set<Long> biggerSet = allSubjects.size() >= allObjects.size() ? allSubjects : allObjects;
        PairRole smallerRole = allSubjects.size() < allObjects.size() ? PairRole.SUBJECT : PairRole.OBJECT;
        List<SizedTripleIterator<T>> iterators = new ArrayList<>(smallerSet.size());

        // Read before the loop changes the builder's pattern, and later passed to
        // ConstantValueIterator together with the factory.
        long configuredPredicate = builder.getNodeId();
        T pattern = builder.getFactory().get();
        // Copy of the pattern holding the predicate. Only the driving side's field is overwritten
        // in the loop, since smallerRole stays the same for all iterations.
        pattern.copyFrom(builder.getPattern());

        // settings shared by all per-node sub-queries
        builder.setBoundIds(start, end)
                .setInclusive(true)
                .setBidirectional(bidirectional);

        BaseCtcIndex typeIndex = store.getIndicesIDManager();
        Set<Integer> biggerTypes = null;
        // The bigger side's types are computed once, outside the loop, and left null at 3,000,000
        // or more nodes.
        if (biggerSet.size() < 3000000) {
            biggerTypes = typeIndex.indexesOfNodes(biggerSet.stream());
        }

        // one sub-query per node of the smaller side
        for (Long smallerId : smallerSet) {
            // The subject side always goes to the included types: the driving node's own type
            // indexes when it is the subject, and the bigger set's types when the subject set is
            // the bigger one.
            if (smallerRole.equals(PairRole.SUBJECT)) {
                pattern.setSubject(smallerId);
                builder.setIncludedTypes(typeIndex.nodeIndexes(smallerId));
                builder.setExcludedTypes(biggerTypes);
            } else {
                pattern.setObject(smallerId);
                builder.setIncludedTypes(biggerTypes);
                builder.setExcludedTypes(typeIndex.nodeIndexes(smallerId));
            }
            builder.setPattern(pattern, true);
            // Each sub-query is opened at once while the builder holds this node's settings,
            // because the next iteration overwrites them.
            iterators.add(builder.openIndex().open());
        }

        // Results follow the iteration order of the smaller set, not a triple order; an empty
        // smaller set gives an empty concatenation.
        ConcatCursor<T> cursor = new ConcatCursor<>(iterators);
        return new ConstantValueIterator<>(cursor, configuredPredicate, builder.getFactory());
    }


    /**
     * The two forced modes decide at once. In DYNAMICALLY_DETERMINED mode, per-node sub-queries
     * are chosen only when at least one filter set is given, no sort order is requested and the
     * smaller side has under 500 nodes. Example: 120 filtered subjects, no object filter and an
     * end class of 10,000 nodes give a driver of 120, so the result is true. A null mode throws
     * NullPointerException at the switch.
     */
    private boolean useIndexScan(@Nullable TripleOrder targetOrder, long start, long end, @Nullable Set<Long> filterSubjects, @Nullable Set<Long> filterObjects) {

        ExplorationMode mode = modeSupplier.get();
        switch (mode) {

            case DYNAMICALLY_DETERMINED:
                break;
            case QUERY_PER_INDIVIDUAL:
                return true;
            case INDEX_ITERATION:
                return false;
        }

        if (filterSubjects == null && filterObjects == null) {
            return false;
        }

        if (targetOrder != null) {
            return false;
        }


        Set<Long> allSubjects = filterSubjects != null ? filterSubjects : ontology.getNodeById(start);
        Set<Long> allObjects = filterObjects != null ? filterObjects : ontology.getNodeById(end);
        Set<Long> driverSet = allSubjects.size() < allObjects.size() ? allSubjects : allObjects;

        return driverSet.size() < 500;
    }

}
