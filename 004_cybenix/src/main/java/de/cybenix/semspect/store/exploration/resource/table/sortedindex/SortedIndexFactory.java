package de.cybenix.semspect.store.exploration.resource.table.sortedindex;

import de.cybenix.bitvector.CompactIntSequence;
import de.cybenix.bitvector.CompactIntSequenceIterator;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.classhierarchy.PropertyNode;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.dictionary.build.SortingIndex;
import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.rdf.SortDirection;
import de.cybenix.semspect.store.exploration.sortedindex.ResourcesSortedByLiteralsIndex;
import de.cybenix.semspect.store.exploration.sortedindex.SequenceMode;
import de.cybenix.semspect.store.indices.property.PvIndices;
import de.cybenix.semspect.store.query.resolution.BaseFilterResolver;

import it.unimi.dsi.fastutil.ints.Int2LongOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Iterator;
import java.util.function.IntPredicate;
import java.util.function.Supplier;
import java.util.stream.IntStream;

import javax.annotation.Nullable;

/**
 * Builds the row order of a resource table: unsorted, by IRI or by the values of a property. The
 * sequence mode decides whether the sorted sequences of the store are walked and filtered, or the
 * given resources are sorted on the fly by their rank in those sequences.
 */
public class SortedIndexFactory {

    private final SequenceMode sequenceMode;
    private final AbstractHierarchy hierarchy;
    private final CompactDictionary dictionary;
    @Nullable
    private final ResourcesSortedByLiteralsIndex sortedResources;
    private final PvIndices values;
    @Nullable
    private final SortingIndex sortingIndex;

    private SortedIndexFactory(SequenceMode sequenceMode, AbstractHierarchy hierarchy, CompactDictionary dictionary,
                               @Nullable ResourcesSortedByLiteralsIndex sortedResources, PvIndices values,
                               @Nullable SortingIndex sortingIndex) {
        this.sequenceMode = sequenceMode;
        this.hierarchy = hierarchy;
        this.dictionary = dictionary;
        this.sortedResources = sortedResources;
        this.values = values;
        this.sortingIndex = sortingIndex;
    }

    public static SortedIndexFactory create(SequenceMode sequenceMode, AbstractHierarchy hierarchy,
                                            BaseFilterResolver storeFactory, @Nullable SortingIndex sortingIndex,
                                            @Nullable ResourcesSortedByLiteralsIndex sortedResources) {
        return new SortedIndexFactory(sequenceMode, hierarchy, storeFactory.getDictionary(), sortedResources,
                storeFactory.getIndexContext(), sortingIndex);
    }

    /**
     * The resources in the order the supplier yields them, reversed for a descending order.
     */
    public IntArrayList createUnsortedIndex(ClassNode center, @Nullable SortDirection order,
                                            Supplier<IntStream> ids, IntPredicate contains, int size) {
        IntArrayList rows = new IntArrayList(size);
        ids.get().forEach(rows::add);
        return directed(rows, order);
    }

    /**
     * The resources in IRI order. Without the sorted resources index they are sorted by their IRI
     * strings.
     */
    public IntArrayList createIriIndex(ClassNode center, @Nullable SortDirection order,
                                       Supplier<IntStream> ids, IntPredicate contains, int size) {
        IntArrayList rows;
        if (sortedResources == null) {
            rows = new IntArrayList(size);
            ids.get().boxed()
                    .sorted(Comparator.comparing(id -> dictionary.getObjectString(id).toString()))
                    .forEach(rows::add);
        } else if (iterateSequence(center, size, sortedResources.getSubjectSequence())) {
            rows = filter(sortedResources.getSubjectSequence(), contains, size);
        } else {
            rows = new IntArrayList(size);
            ids.get().boxed()
                    .sorted(Comparator.comparingLong(id -> sortedResources.getRankMap().get(id)))
                    .forEach(rows::add);
        }
        return directed(rows, order);
    }

    /**
     * The resources in the order of their values of the given property. A resource with several
     * values takes the place of its first one. With appendMissing the resources without a value
     * follow, in the order the supplier yields them.
     */
    public SortedSequence createLabelIndex(ClassNode center, @Nullable SortDirection order,
                                           Supplier<IntStream> ids, IntPredicate contains, int size,
                                           String labelPredicate, boolean appendMissing) {
        if (sortedResources == null) {
            throw new IllegalStateException("No sorted resources index to sort by " + labelPredicate);
        }
        long predicateId = dictionary.getId(labelPredicate, TripleRole.PREDICATE);
        PropertyNode property = sortedResources.getPropertyHierarchy().getNodeMap().get(predicateId);
        CompactIntSequence sequence = property == null ? null : sortedResources.getPropertyIndices().get(property.getId());
        IntArrayList withValue = sequence == null ? sortByValues(predicateId, contains) : filter(sequence, contains, size);
        IntArrayList withoutValue = new IntArrayList();
        if (appendMissing) {
            IntOpenHashSet seen = new IntOpenHashSet(withValue);
            ids.get().filter(id -> !seen.contains(id)).forEach(withoutValue::add);
        }
        return new SortedSequence(withValue, withoutValue, order);
    }

    /**
     * Without a value-sorted sequence of the property (the store was built without a sorting
     * language), the given resources are sorted by their values on the fly: by the language
     * sorting index when there is one, numbers by their amount, other values by their terms. A
     * resource with several values takes the place of its first one; ties keep the id order.
     */
    private IntArrayList sortByValues(long predicateId, IntPredicate contains) {
        Comparator<Long> byValue = (a, b) -> sortingIndex != null ? sortingIndex.compareIds(a, b) : compareTerms(a, b);
        Int2LongOpenHashMap firstValues = new Int2LongOpenHashMap();
        Iterator<IdTriple> it = values.queryAll(new IdTriple(0, predicateId, 0), null, false);
        while (it.hasNext()) {
            IdTriple triple = it.next();
            int subject = (int) triple.getSubject();
            if (contains.test(subject) && (!firstValues.containsKey(subject)
                    || byValue.compare(triple.getObject(), firstValues.get(subject)) < 0)) {
                firstValues.put(subject, triple.getObject());
            }
        }
        IntArrayList rows = new IntArrayList(firstValues.keySet());
        rows.sort((a, b) -> {
            int c = byValue.compare(firstValues.get(a), firstValues.get(b));
            return c != 0 ? c : Integer.compare(a, b);
        });
        return rows;
    }

    private int compareTerms(long first, long second) {
        String a = lexicalForm(dictionary.getObjectString(first).toString());
        String b = lexicalForm(dictionary.getObjectString(second).toString());
        try {
            return new BigDecimal(a).compareTo(new BigDecimal(b));
        } catch (NumberFormatException notNumbers) {
            return a.compareTo(b);
        }
    }

    /**
     * "23"^^<...#integer> and "Alice"@en give 23 and Alice; an IRI stays as it is.
     */
    private static String lexicalForm(String term) {
        return term.startsWith("\"") && term.lastIndexOf('"') > 0 ? term.substring(1, term.lastIndexOf('"')) : term;
    }

    /**
     * INDEX_ITERATION walks the sequence, SORTING_ON_THE_FLY sorts the resources. Dynamically, the
     * sequence is walked when the resources are the whole class or sorting them would cost more
     * than walking it.
     */
    private boolean iterateSequence(ClassNode center, int size, CompactIntSequence sequence) {
        switch (sequenceMode) {
            case INDEX_ITERATION:
                return true;
            case SORTING_ON_THE_FLY:
                return false;
            default:
                if (center != null && hierarchy.getNode(center) != null && hierarchy.getNode(center).size() == size) {
                    return true;
                }
                double sortCost = size * (Math.log(Math.max(size, 2)) / Math.log(2));
                return sortCost >= sequence.getSize();
        }
    }

    /**
     * The sequence's resources that are among the given ones, each once, in sequence order.
     */
    private static IntArrayList filter(CompactIntSequence sequence, IntPredicate contains, int size) {
        IntArrayList rows = new IntArrayList(size);
        IntOpenHashSet added = new IntOpenHashSet(size);
        CompactIntSequenceIterator it = sequence.iterator();
        while (it.hasNext()) {
            int id = (int) it.nextLong();
            if (contains.test(id) && added.add(id)) {
                rows.add(id);
            }
        }
        return rows;
    }

    private static IntArrayList directed(IntArrayList rows, @Nullable SortDirection order) {
        if (SortDirection.DESCENDING.equals(order)) {
            IntArrayList reversed = new IntArrayList(rows.size());
            for (int i = rows.size() - 1; i >= 0; i--) {
                reversed.add(rows.getInt(i));
            }
            return reversed;
        }
        return rows;
    }
}
