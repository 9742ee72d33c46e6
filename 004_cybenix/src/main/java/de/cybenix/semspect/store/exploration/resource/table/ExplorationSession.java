/*
 * Serves paged table rows for the resources of a CenterExploration. fetchRows checks the requested
 * range and rebuilds a row order through SortedIndexFactory when the sort predicate or direction
 * changed, running onBeforeSort and onAfterSort around the rebuild. It then turns each id in the
 * range into a TableEntry through ResourceExplorer. Sorting by number of predecessors skips that
 * index and walks a copy of the predecessor-count pair list sorted by count. Filters go to a copy
 * of the initial sequence, made on the first filter, and each filter drops the row index so the
 * next fetch rebuilds it.
 */
package de.cybenix.semspect.store.exploration.resource.table;

import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.dictionary.build.SortingIndex;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.index2.RepresentativeIndex;
import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.rdf.SortDirection;
import de.cybenix.relation.PackedPairList;
import de.cybenix.semspect.store.query.connection.ConnectionFinder;
import de.cybenix.semspect.store.query.resolution.BaseFilterResolver;
import de.cybenix.semspect.store.filter.Conjunction;
import de.cybenix.semspect.store.filter.Constraint;
import de.cybenix.semspect.store.filter.Disjunction;
import de.cybenix.semspect.store.exploration.sortedindex.ResourcesSortedByLiteralsIndex;
import de.cybenix.semspect.store.exploration.sortedindex.SequenceMode;
import de.cybenix.semspect.store.exploration.resource.table.sortedindex.SortedIndexFactory;
import de.cybenix.semspect.store.exploration.traversal.CenterExploration;
import de.cybenix.semspect.store.exploration.traversal.Exploration;
import de.cybenix.semspect.store.indices.container.ContainerIndex;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

public class ExplorationSession {

    private final CenterExploration initialSequence;
    private final CompactDictionary dictionary;
    private final ResourceExplorer resourceExplorer;
    /**
     * Starts as the same object as initialSequence and is replaced by a copy when the first filter
     * is applied.
     */
    private CenterExploration currentSequence;
    /**
     * Set only when the sequence is an Exploration. It is looked up by resource id through
     * indexOfRight; get(i, true) yields the count and get(i, false) the id.
     */
    private PackedPairList predecessorCounts = null;
    /**
     * Sorted copy of predecessorCounts, made on the first predecessor-count fetch and reused by
     * later ones.
     */
    private PackedPairList predecessorCountCursor = null;
    private boolean sequenceCopied;
    /**
     * order and sortPredicate record what rowIndices was built for; needsIndexRebuild compares the
     * next request against them.
     */
    private SortDirection order;
    private String sortPredicate;
    /**
     * Holds the page built by the latest fetch and is replaced on every call.
     */
    private List<TableEntry> rows;
    /**
     * Null means no index has been built yet or a filter has invalidated it.
     */
    private IntArrayList rowIndices = null;
    private final SortedIndexFactory indexBuilder;
    private final Runnable onBeforeSort;
    private final Runnable onAfterSort;
    /**
     * Replaced at the start of each fetchRows and read by createRow for every row.
     */
    private PredicateData predicateData;

    public ExplorationSession(SequenceMode sequenceMode,
                              CenterExploration sequence,
                              CompactDictionary dictionary,
                              RepresentativeIndex representativeIndex,
                              BaseFilterResolver storeFactory,
                              ConnectionFinder connectionFinder,
                              SortingIndex sortingIndex,
                              ResourcesSortedByLiteralsIndex sortedResources,
                              ContainerIndex embeddedLiteralIndices,
                              AbstractHierarchy inferred,
                              Collection<String> initialPredicates,
                              @Nullable LanguageFilter languageFilter,
                              Runnable onBeforeSort,
                              Runnable onAfterSort) {
        this.dictionary = dictionary;
        this.resourceExplorer = new ResourceExplorer(
                dictionary, representativeIndex, storeFactory,
                connectionFinder, sortingIndex,
                embeddedLiteralIndices, languageFilter);
        this.initialSequence = sequence;
        this.currentSequence = sequence;
        this.onBeforeSort = onBeforeSort;
        this.onAfterSort = onAfterSort;
        this.sequenceCopied = false;

        indexBuilder = SortedIndexFactory.create(sequenceMode, inferred, storeFactory,
                sortingIndex, sortedResources);

        // Only an Exploration supplies predecessor counts; for other sequences, sorting by
        // predecessor count throws in fillByPredecessorCount.
        if (sequence instanceof Exploration) {
            this.predecessorCounts = ((Exploration) sequence).getFilter();
        }
    }

    private TableEntry rowForResource(long id) {
        // Passing null as the number makes createRow look the count up itself.
        return createRow(id, currentSequence.getCenterNode(), null);
    }

    /**
     * A given number is stored directly. Otherwise the count is looked up when predecessorCounts
     * exists, and the row has no count column when it does not. computeIfAbsent keeps any value
     * buildTableEntry already put under that key.
     */
    private TableEntry createRow(long id, ClassNode classNode, @Nullable Long number) {
        var row = resourceExplorer.buildTableEntry(id, classNode, predicateData, true);
        if (number == null) {
            if (predecessorCounts != null) {
                int predecessorCountIndex = predecessorCounts.indexOfRight(id);
                // A negative index means the id is absent from the count list; the IRI goes into
                // the message to identify the resource.
                if (predecessorCountIndex < 0) {
                    var resource = dictionary.getObjectString(id).toString();
                    throw new IllegalStateException(
                            "Resource not contained in 'predecessor count to resource' sequence: " +
                                    resource);
                }
                long predecessorCount = predecessorCounts.get(predecessorCountIndex, true);
                row.getPropertyToObjectListMap().computeIfAbsent(
                        "http://www.semspect.de/numberOfPredecessors",
                        k -> Collections.singletonList(predecessorCount));
            }
        } else {
            row.getPropertyToObjectListMap()
               .computeIfAbsent("http://www.semspect.de/numberOfPredecessors",
                                k -> Collections.singletonList(number));
        }
        return row;
    }

    /**
     * A null predicate gives the unsorted order, individualIRI sorts by IRI, and any other string
     * is used as a label predicate.
     */
    private void buildIndex(@Nullable String sortPredicate) {
        if (sortPredicate == null) {
            buildUnsortedIndex();
        } else if (sortPredicate.equals("http://www.semspect.de/individualIRI")) {
            buildIriIndex();
        } else {
            buildLabelIndex(sortPredicate);
        }
    }

    private void buildUnsortedIndex() {
        // The index builders take int ids, so each long id is narrowed with intValue and the
        // membership test widens it back. The set is captured once so the supplier and the size
        // refer to the same ids.
        var set = currentSequence.getNodeIds();
        rowIndices = indexBuilder.createUnsortedIndex(currentSequence.getCenterNode(), order,
                                                      () -> set.stream().mapToInt(Long::intValue),
                                                      i -> (set.contains((long) i)), set.size());
    }

    private void buildIriIndex() {
        var set = currentSequence.getNodeIds();
        rowIndices = indexBuilder.createIriIndex(currentSequence.getCenterNode(), order,
                                                 () -> set.stream().mapToInt(Long::intValue),
                                                 i -> (set.contains((long) i)), set.size());
    }

    private void buildLabelIndex(String labelPredicate) {
        var set = currentSequence.getNodeIds();
        rowIndices = indexBuilder.createLabelIndex(currentSequence.getCenterNode(), order,
                                                   () -> set.stream().mapToInt(Long::intValue),
                                                   i -> (set.contains((long) i)), set.size(),
                                                   labelPredicate, true).toRowIndices();
    }

    /**
     * Descending pages count from the end of the sorted list. With size 10, from 0 and to 2,
     * fromIndex is 9 and toIndex is 7, so i visits 9, 8 and 7. The i >= 0 check stops early when
     * the range runs past the start.
     */
    private void fillByPredecessorCount(int from, int to, SortDirection direction) {
        if (predecessorCounts == null) {
            throw new IllegalStateException("Predecessor count sequence must be initialized.");
        }

        if (predecessorCountCursor == null) {
            // The copy is sorted by count, leaving the original list in id order for the lookups
            // in createRow.
            predecessorCountCursor = predecessorCounts.copy();
            predecessorCountCursor.sortByLeft();
        }

        rows = new ArrayList<>(to + 1 - from);

        if (direction.equals(SortDirection.DESCENDING)) {
            int fromIndex = predecessorCountCursor.size() - 1 - from;
            int toIndex = predecessorCountCursor.size() - 1 - to;
            for (int i = fromIndex; i >= toIndex && i >= 0; i--) {
                long id = predecessorCountCursor.get(i, false);
                Long number = predecessorCountCursor.get(i, true);
                // The descending path passes the count it already has, while the ascending path
                // below looks it up again through rowForResource.
                rows.add(createRow(id, currentSequence.getCenterNode(), number));
            }
        } else {
            for (int i = from; i <= to && i < predecessorCountCursor.size(); i++) {
                long id = predecessorCountCursor.get(i, false);
                rows.add(rowForResource(id));
            }
        }
    }

    private void fillByRowIndices(int from, int to) {
        // Clamping to the built index: with 5 entries, from 3 and to 9, to becomes 4 and
        // expectedSize 2, so positions 3 and 4 are read.
        from = Math.max(from, 0);
        to = Math.min(to, rowIndices.size() - 1);
        int expectedSize = (to + 1) - from;

        rows = new ArrayList<>(expectedSize);

        for (int i = from; i <= (from + expectedSize) - 1; i++) {
            long id = (long) rowIndices.getInt(i);
            rows.add(rowForResource(id));
        }
    }

    public synchronized List<TableEntry> fetchRows(@Nullable Set<String> predicates,
                                                   @Nullable String labelPredicate,
                                                   @Nullable SortDirection direction,
                                                   int from,
                                                   int to) {
        // The predicate data is fetched on every call, and ResourceExplorer caches it per
        // predicate set.
        this.predicateData = resourceExplorer.getPredicateData(predicates);
        if (direction == null) {
            direction = SortDirection.ASCENDING;
        }
        // An inverted range, a start past the last resource or a negative start each yield an
        // empty list without building anything.
        if (from > to) {
            return Collections.emptyList();
        } else if (from > currentSequence.size() - 1) {
            return Collections.emptyList();
        } else if (from < 0) {
            return Collections.emptyList();
        }
        // The end is clamped to the sequence: with 50 resources, from 40 and to 99 reads positions
        // 40 to 49.
        to = Math.min(to, currentSequence.size() - 1);
        if (needsIndexRebuild(direction, labelPredicate)) {
            // order and sortPredicate are set before buildIndex because the index builders read
            // the order field.
            this.order = direction;
            this.sortPredicate = labelPredicate;
            this.onBeforeSort.run();
            buildIndex(labelPredicate);
            this.onAfterSort.run();
        }

        // These are set again for the predecessor-count path, where no rebuild happens, so the
        // getters report the latest request.
        this.sortPredicate = labelPredicate;
        this.order = direction;

        // Sorting by predecessor count never touches rowIndices.
        if ("http://www.semspect.de/numberOfPredecessors".equals(labelPredicate)) {
            fillByPredecessorCount(from, to, direction);
        } else {
            fillByRowIndices(from, to);
        }
        return rows;
    }

    /**
     * Sorting by predecessor count never asks for a rebuild. Any other sort rebuilds when no index
     * exists, when the direction differs, or when the predicate differs, including a change
     * between null and non-null. For example, switching a label sort from ascending to descending
     * rebuilds.
     */
    public boolean needsIndexRebuild(SortDirection direction, @Nullable String sortPredicate) {
        boolean regular = !"http://www.semspect.de/numberOfPredecessors".equals(sortPredicate);
        boolean planNotBuilt = rowIndices == null;
        boolean orderChanged = ((this.sortPredicate == null) && (sortPredicate != null)) ||
                (this.order != direction) ||
                ((this.sortPredicate != null) && !this.sortPredicate.equals(sortPredicate));
        return regular && (planNotBuilt || orderChanged);
    }

    public void applyConstraint(Constraint constraint) {
        // The first filter copies the initial sequence so the original stays unchanged. Clearing
        // rowIndices forces the next fetch to rebuild even when the sort settings are the same.
        ensureSequenceCopy();
        currentSequence.applyFilter(constraint);
        rowIndices = null;
    }


    public void applyDisjunction(Disjunction disjunction) {
        ensureSequenceCopy();
        currentSequence.applyFilter(disjunction);
        rowIndices = null;
    }

    public void applyConjunction(Conjunction conjunction) {
        ensureSequenceCopy();
        currentSequence.applyFilter(conjunction);
        rowIndices = null;
    }

    public String getSortPredicate() {
        return this.sortPredicate;
    }

    public SortDirection getOrder() {
        return this.order;
    }

    /**
     * Only the first filter copies; later filters accumulate on that copy.
     */
    private void ensureSequenceCopy() {
        if (!sequenceCopied) {
            currentSequence = initialSequence.copy();
            sequenceCopied = true;
        }
    }


}
