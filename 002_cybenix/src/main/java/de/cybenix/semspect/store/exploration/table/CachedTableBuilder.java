/*
 * Turns an exploration center into pages of table rows. getEntries checks and clamps the requested
 * row range. When the sort predicate or order changes, it rebuilds a list of sorted resource ids
 * through TableIndexFactory, running the beforeLoad and afterLoad callbacks around the rebuild. It
 * then fills the page either from a sorted copy of the predecessor counts or by slicing that id
 * list. Restrictions act on one copy of the initial center, made on first use, and each one drops
 * the cached id list so the next page rebuilds it. Rows come from TableBuilder.createEntry, using
 * the center vertex as snapshot, plus a numberOfPredecessors value when counts are present.
 */
package de.cybenix.semspect.store.exploration.table;

import de.cybenix.closure.model.ClassNode;
import de.cybenix.rdf.config.Environment;
import de.cybenix.dictionary.CompactDictionary;
import de.cybenix.rdf.dictionary.Dictionary;
import de.cybenix.dictionary.LanguageSortingIndex;
import de.cybenix.index2.ResourceClassIndex;
import de.cybenix.rdf.util.sequence.EdgeBuffer;
import de.cybenix.rdf.util.types.SortOrder;
import de.cybenix.semspect.store.exploration.view.center.Center;
import de.cybenix.semspect.store.exploration.view.center.Relation;
import de.cybenix.semspect.store.exploration.view.table.index.ExplorationContext;
import de.cybenix.semspect.store.exploration.view.table.index.ResultIndex;
import de.cybenix.semspect.store.exploration.view.table.index.TableIndexFactory;
import de.cybenix.semspect.store.indices.container.ContainerIndex;
import de.cybenix.semspect.store.path.strategy.FilterResolver;
import de.cybenix.semspect.store.path.search.PathSearcher;
import de.cybenix.semspect.store.query.restriction.Change;
import de.cybenix.semspect.store.query.restriction.ChangeGroup;
import de.cybenix.semspect.store.query.restriction.ContainsChange;
import de.cybenix.semspect.store.indices.property.MatchMode;
import de.cybenix.semspect.store.query.restriction.ResetChange;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

public class CachedTableBuilder extends TableBuilder {

    /**
     * Never restricted itself; ensureSnapshot copies it once and all later restrictions apply to
     * that copy in currentExploration.
     */
    private final Center initialExploration;
    private Center currentExploration;
    /**
     * Set only when the center is a Relation. While null, rows carry no predecessor count and
     * sorting by numberOfPredecessors throws.
     */
    private EdgeBuffer predecessorCounts = null;
    /**
     * Sorted copy of predecessorCounts, built on the first count-sorted page and reused after
     * that. It is not rebuilt when restrictions change the center, so each load filters it against
     * the current nodes.
     */
    private EdgeBuffer predecessorCountSnapshot = null;
    private boolean snapshotTaken;
    private SortOrder sortOrder;
    private String sortPredicate;
    private List<TableEntry> entries;
    /**
     * Resource ids in display order for the current sort. Null means the next page must rebuild
     * them; ensureSnapshot resets it on every restriction.
     */
    private IntArrayList resultIndices = null;
    private final TableIndexFactory resultIndexBuilder;
    private final Runnable beforeLoad;
    private final Runnable afterLoad;

    public CachedTableBuilder(ExplorationContext context, Center exploration, CompactDictionary dictionary,
                              ResourceClassIndex resourceClassIndex, FilterResolver store, PathSearcher pathSearcher,
                              LanguageSortingIndex languageSortingIndex, ResultIndex resultIndex,
                              ContainerIndex individualIndex, Environment environment, Collection<String> predicateIris,
                              @Nullable LanguageFilter languageFilter, Runnable beforeLoad, Runnable afterLoad) {
        // Passes true for excludeIRIs, so IRI-typed properties are left out of rows unless
        // setExcludeIRIs changes it.
        super(dictionary, resourceClassIndex, store, pathSearcher, languageSortingIndex, individualIndex, predicateIris, true,  languageFilter);
        this.initialExploration = exploration;
        this.currentExploration = exploration;
        this.beforeLoad = beforeLoad;
        this.afterLoad = afterLoad;
        this.snapshotTaken = false;
        this.resultIndexBuilder = TableIndexFactory.create(context, environment, store, languageSortingIndex, resultIndex);

        if (exploration instanceof Relation) {
            predecessorCounts = ((Relation) exploration).getPredecessorCounts();
        }
    }

    @Override
    public TableEntry getEntry(long resourceId) {
        // Uses the current center vertex as the snapshot for every row, instead of TableBuilder's
        // per-resource classmate lookup.
        return createEntryWithCount(resourceId, currentExploration.getCenterVertex(), null);
    }

    /**
     * With a null value the count is looked up in predecessorCounts, and a resource missing from
     * it raises IllegalStateException. A given value is stored directly, which saves the lookup
     * when the caller already read the count.
     */
    public TableEntry createEntryWithCount(long resourceId, ClassNode snapshot, @Nullable Long value) {
        TableEntry entry = super.createEntry(resourceId, snapshot);

        if (value == null) {

            if (predecessorCounts != null) {
                int valueIndex = predecessorCounts.indexOf(resourceId);

                if (valueIndex < 0) {
                    String resourceIRI = dictionary.getLexicalValue(resourceId).toString();
                    throw new IllegalStateException("Resource not contained in 'predecessor count to resource' sequence: " + resourceIRI);
                }
                // As loadByPredecessorCount uses it, passing true reads the count stored for the
                // entry and passing false reads its resource id.
                long predecessorCount = predecessorCounts.get(valueIndex, true);

                // initPredicates never keeps this pseudo-predicate, so computeIfAbsent adds it
                // here as a one-element list.
                entry.getPropertyToObjectListMap().computeIfAbsent("http://www.semspect.de/numberOfPredecessors",
                        k -> Collections.singletonList(predecessorCount));
            }
        }
        else {
            entry.getPropertyToObjectListMap().computeIfAbsent("http://www.semspect.de/numberOfPredecessors",
                    k -> Collections.singletonList(value));
        }
        return entry;
    }

    /**
     * A null predicate gives the default order, individualIRI sorts by the resource IRI, and any
     * other IRI sorts by that property's values. numberOfPredecessors never reaches this method
     * because needsReload returns false for it.
     */
    private void selectIndices(@Nullable String sortPredicate) {

        if (sortPredicate == null) {
            indexAllIndividuals();
        }
        else if (sortPredicate.equals("http://www.semspect.de/individualIRI")) {
            indexIndividuals();
        }
        else {
            indexByPredicate(sortPredicate);
        }
    }

    private void indexAllIndividuals() {
        Set<Long> nodes = currentExploration.getNodes();

        // Each builder gets the center vertex, the order, a supplier of the node ids as an int
        // stream, a membership test and the node count. Ids are narrowed to int, so the index
        // assumes every node id fits in int range.
        resultIndices = resultIndexBuilder.buildDefaultIndex(currentExploration.getCenterVertex(), sortOrder, () -> {
            return nodes.stream().mapToInt(Long::intValue);
        }, (node) -> {
            return nodes.contains((long) node);
        }, nodes.size());
    }

    private void indexIndividuals() {
        Set<Long> nodes = currentExploration.getNodes();

        resultIndices = resultIndexBuilder.buildIriIndex(currentExploration.getCenterVertex(), sortOrder, () -> {
            return nodes.stream().mapToInt(Long::intValue);
        }, (node) -> {
            return nodes.contains((long) node);
        }, nodes.size());
    }

    private void indexByPredicate(String predicate) {
        Set<Long> nodes = currentExploration.getNodes();

        resultIndices = resultIndexBuilder.buildPredicateIndex(currentExploration.getCenterVertex(), sortOrder, () -> {
            return nodes.stream().mapToInt(Long::intValue);
        }, (node) -> {
            // excludeIRIs is passed through, so the predicate index follows the same IRI exclusion
            // as the rows.
            return nodes.contains((long) node);
        }, nodes.size(), predicate, excludeIRIs).getIndices();
    }

    /**
     * Pages by predecessor count without the result index. row counts only the resources still in
     * the current center, so first and last are positions among visible rows.
     */
    private void loadByPredecessorCount(int first, int last, SortOrder sortOrder) {
        long predecessorCount;
        long resourceId;

        if (predecessorCounts == null) {
            throw new IllegalStateException("Predecessor count sequence must be initialized.");
        }

        if (predecessorCountSnapshot == null) { // created once and reused
            predecessorCountSnapshot = predecessorCounts.copy();
            predecessorCountSnapshot.sort();
        }
        entries = new ArrayList<>(last + 1 - first);
        // The snapshot holds the initial exploration's resources, so restricted-away ones are
        // skipped and row counts only the current exploration's nodes.
        Set<Long> nodes = currentExploration.getNodes();
        // For example, with first 2 and last 3, visible rows 0 and 1 are skipped, rows 2 and 3 are
        // added, and the loop stops once row reaches 4.
        int row = 0;

        // Ascending reads rows first..last from the start, stopping at the snapshot size.
        if (!sortOrder.equals(SortOrder.DESCENDING)) {
            for (int i = 0; row <= last && i < predecessorCountSnapshot.size(); ++i) {
                resourceId = predecessorCountSnapshot.get(i, false);
                if (!nodes.contains(resourceId) || row++ < first) {
                    continue;
                }
                // getEntry reads the count again through indexOf, while the descending branch
                // hands over the count it already has. Both produce the same numberOfPredecessors
                // value.
                TableEntry entry = getEntry(resourceId);
                entries.add(entry);
            }
        }
        else {
            // Descending mirrors the page from the end. With size 10, no restriction, first 0 and
            // last 3, i runs from 9 down to 6.
            for (int i = predecessorCountSnapshot.size() - 1; row <= last && i >= 0; --i) {
                resourceId = predecessorCountSnapshot.get(i, false);
                if (!nodes.contains(resourceId) || row++ < first) {
                    continue;
                }
                predecessorCount = predecessorCountSnapshot.get(i, true);
                TableEntry entry = createEntryWithCount(resourceId, currentExploration.getCenterVertex(), predecessorCount);
                entries.add(entry);
            }
        }
    }

    /**
     * Clamps the page to the id list. For example, with 5 ids, first 3 and last 10, end becomes 4
     * and count 2, so ids at positions 3 and 4 are loaded. With an empty list, end is -1 and count
     * is 0, so the page is empty.
     */
    private void loadByIndex(int first, int last) {
        int start = Math.max(first, 0);
        int end = Math.min(last, resultIndices.size() - 1);
        int count = end + 1 - start; // calculate with set size
        entries = new ArrayList<>(count);
        int to = start + count - 1;

        for (int i = start; i <= to; i++) {
            long resourceId = resultIndices.getInt(i);
            TableEntry entry = getEntry(resourceId);
            entries.add(entry);
        }
    }

    /**
     * A null order means ascending. A page that starts past the last row, or has first greater
     * than last, gives an empty list, and an empty center gives an empty list for any page.
     */
    public List<TableEntry> getEntries(@Nullable String sortPredicate, @Nullable SortOrder sortOrder, int first, int last) {

        if (sortOrder == null) {
            sortOrder = SortOrder.ASCENDING;
        }

        if (first > last || first > currentExploration.size() - 1 || first < 0) {
            return Collections.emptyList();
        }
        // For example, with 10 nodes, first 8 and last 20, last becomes 9 and two rows are
        // returned.
        last = Math.min(last, currentExploration.size() - 1);

        if (needsReload(sortOrder, sortPredicate)) {
            this.sortOrder = sortOrder;
            this.sortPredicate = sortPredicate;

            // The callbacks run only around an index rebuild, never around a plain page load.
            beforeLoad.run();
            selectIndices(sortPredicate);
            afterLoad.run();
        }
        // The sort is recorded even when no rebuild happened, such as for a count sort, so the
        // next needsReload compares against the latest request.
        this.sortPredicate = sortPredicate;
        this.sortOrder = sortOrder;

        if ("http://www.semspect.de/numberOfPredecessors".equals(sortPredicate)) {
            loadByPredecessorCount(first, last, sortOrder);
        }
        else {
            loadByIndex(first, last);
        }
        return entries;
    }

    /**
     * Always false for a count sort, which uses predecessorCountSnapshot instead of the result
     * index. Otherwise true when no index exists or the predicate or order differs from the last
     * request. For example, a previous null predicate followed by "p" forces a rebuild.
     */
    public boolean needsReload(SortOrder sortOrder, @Nullable String sortPredicate) {
        boolean noCountSort = !"http://www.semspect.de/numberOfPredecessors".equals(sortPredicate);
        boolean noIndices = resultIndices == null;
        boolean newPred = (this.sortPredicate == null && sortPredicate != null) ||
                (this.sortOrder != sortOrder) ||
                (this.sortPredicate != null && !this.sortPredicate.equals(sortPredicate));

        return noCountSort && (noIndices || newPred);
    }

    public void addRestriction(Change change) {
        // Runs before restricting so the initial center is never changed and the stale id list is
        // dropped.
        ensureSnapshot();
        currentExploration.restrict(change);
    }

    public void addRestriction(ChangeGroup changeGroup) {
        ensureSnapshot();
        currentExploration.restrict(changeGroup);
    }

    public void addRestriction(ResetChange hyperplane) {
        ensureSnapshot();
        currentExploration.restrict(hyperplane);
    }

    /**
     * Builds one case-insensitive substring ContainsChange per configured predicate and applies
     * them together as one ChangeGroup. With no predicates the group is empty.
     */
    public void addContainsFilter(String filterText, boolean isolatePredecessors) {
        List<Change> contains = new ArrayList<>();

        for (String property : getPredicateValues()) {
            contains.add(new ContainsChange(property, isolatePredecessors, filterText, MatchMode.CONTAINS_SUBSTRING_CASE_INSENSITIVE));
        }
        ensureSnapshot();

        currentExploration.restrict(new ChangeGroup(contains.stream().map((containsX) -> {
            return (Change) containsX;
        }).collect(Collectors.toList())));
    }

    public String getSortPredicate() {
        return sortPredicate;
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    /**
     * Holds only the IRIs that initPredicates resolved, so the numberOfPredecessors and
     * individualIRI pseudo-predicates never appear here.
     */
    public Collection<String> getPredicateValues() {
        return predicateIdToIri.values();
    }

    protected Dictionary getDictionary() {
        return dictionary;
    }

    private void ensureSnapshot() {
        // Cleared on every call, even after the copy exists, because each restriction changes the
        // node set that the index was built from.
        resultIndices = null;
        if (!snapshotTaken) {
            this.currentExploration = initialExploration.copy();
            this.snapshotTaken = true;
        }
    }
}
