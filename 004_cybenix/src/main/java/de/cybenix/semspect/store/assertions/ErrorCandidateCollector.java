/*
 * Turns the pairs streamed for one class and one property into usage statistics and error
 * candidates, leaving all reporting to subclasses. A caller calls handle to select class, property
 * and kind, then passes each triple through apply or recordValue, then calls flush. flush relates
 * the groups of recorded pairs to the class's individuals, stores usage and multi-usage ratios,
 * reports groups when usage is low and individuals without pairs when usage is high, and reports
 * the data types seen.
 */
package de.cybenix.semspect.store.assertions;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.classhierarchy.PropertyNode;
import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.hierarchy.KeyedLongSet;
import de.cybenix.rdf.DataType;
import de.cybenix.semspect.store.exploration.ExplorationManager;
import de.cybenix.semspect.store.pairs.PairGroupCounter;
import de.cybenix.util.LongPairs;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongComparators;
import it.unimi.dsi.fastutil.longs.LongConsumer;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.jetbrains.annotations.NotNull;

public abstract class ErrorCandidateCollector implements PairVisitor {

    protected final ExplorationManager exploration;
    protected final AssertionThresholds thresholds;
    /**
     * Set by handle for the current class; its size is the denominator of both ratios, and its
     * elements seed the set of individuals without pairs.
     */
    private KeyedLongSet individuals;
    private LongArrayList values;

    /**
     * Keyed by class, then property; a later flush for the same class and property overwrites the
     * earlier ratio.
     */
    protected final Map<ClassNode, Map<PropertyNode, Double>> usageRatios = new HashMap<>();
    protected final Map<ClassNode, Map<PropertyNode, Double>> multiUsageRatios = new HashMap<>();

    private ClassNode classNode;
    private PropertyNode property;
    private PropertyKind propertyKind;
    private CompactDictionary dictionary;

    public ErrorCandidateCollector(ExplorationManager exploration, AssertionThresholds thresholds) {
        this.exploration = exploration;
        this.thresholds = thresholds;
    }

    // pair processing
    // a candidate consists of a class, a property and a value (class/data type)

    @Override
    public void handle(ClassNode classNode, PropertyNode propertyNode, PropertyKind propertyKind) {
        // Must run before recordValue and flush, since it loads the class's individuals and the
        // dictionary that flush uses for data types.
        final AbstractHierarchy hierarchy = exploration.getClassHierarchy();
        exploration.getClassHierarchy();
        dictionary = exploration.getDictionary();

        individuals = hierarchy.getNode(classNode);
        // A fresh buffer per class and property, so pairs from the previous group never reach this
        // flush.
        values = new LongArrayList(individuals.size());

        this.classNode = classNode;
        property = propertyNode;
        this.propertyKind = propertyKind;
    }

    @Override
    public void flush() {
        // With the default minimum of 0 even an empty class passes; it then divides 0 by 0, so
        // both ratios are NaN and neither threshold test fires.
        if (individuals.size() < thresholds.getMinimumRequiredSampleSize()) {
            // group has too few members to meet the requirements of the sample size
            return;
        }

        // sort the keys and values
        values.sort(LongComparators.NATURAL_COMPARATOR);

        // The list was sorted first because both PairGroupCounter passes, here and below, read
        // this same sorted list.
        final Int2IntOpenHashMap valueCounts = computeValueCounts();

        final AtomicLong numTotalUsages = new AtomicLong();
        final AtomicLong numMultiUsages = new AtomicLong();

        // calculate usage statistics
        valueCounts.forEach((usageCount, v) -> {
            // The histogram maps each group count to how many groups had it, so summing all
            // entries counts groups and summing entries above 1 counts multi-valued groups: counts
            // 1, 1, 1 and 3 give {1:3, 3:1}, 4 usages and 1 multi-usage.
            numTotalUsages.addAndGet(v);
            if (usageCount > 1) {
                numMultiUsages.addAndGet(v);
            }
        });

        // Continuing the example with 10 individuals: usage 0.4, non-usage 0.6, multi-usage 0.1,
        // and 10 - 4 = 6 non-usages are reported.
        final double usageRatio = (double) numTotalUsages.get() / individuals.size();
        final double multiUsageRatio = (double) numMultiUsages.get() / individuals.size();

        reportRatios(classNode, property, propertyKind, usageRatio, 1 - usageRatio,multiUsageRatio, numTotalUsages.get(), individuals.size() - numTotalUsages.get(), numMultiUsages.get(), individuals.size());

        usageRatios.computeIfAbsent(classNode, node -> new HashMap<>()).put(property, usageRatio);
        multiUsageRatios.computeIfAbsent(classNode, node -> new HashMap<>()).put(property, multiUsageRatio);

        final PairGroupCounter groupCounter = new PairGroupCounter(values);

        // Starts from all individuals; each node met in a group is removed, leaving those with no
        // recorded pair for this property.
        final LongOpenHashSet nonMembers = new LongOpenHashSet(individuals);
        // usageRatio is fixed for the whole flush, so this reports either every group with a
        // positive count, when usage is below the redundancy bound, or none.
        groupCounter.forEach((node,groupCount)-> {
            nonMembers.remove((int)(node));

            // check if usage is too low
            if (thresholds.isRedundant(groupCount, usageRatio)) {
                // assertion is redundant, report individual
                reportPair(classNode, property, (int) (node), groupCount, propertyKind);
            }
        });

        // report individuals for which this property is missing
        nonMembers.forEach((LongConsumer) individual -> {
            // if required, report non-usage of property
            if (thresholds.isRequired(usageRatio)) {
                // isRequired also depends only on usageRatio: with the default 0.90, a ratio of
                // 0.95 reports every remaining individual and 0.90 reports none.
                reportCount(classNode, property, individual, propertyKind);
            }
        });

        // dump class values
        final Set<DataType> classValues = new UnifiedSet<>();
        // Each recorded pair adds the data type the dictionary gives for its low 32 bits; the set
        // keeps each type once.
        for (int i = 0; i < values.size(); i++) {
            long value = LongPairs.low32(values.getLong(i));
            classValues.add(dictionary.getDataType(value));
        }
        reportClassValues(classNode, property, propertyKind, classValues);
    }

    @NotNull
    private Int2IntOpenHashMap computeValueCounts() {
        final Int2IntOpenHashMap valueCounts = new Int2IntOpenHashMap(16, 0.5f);
        final PairGroupCounter groupCounter = new PairGroupCounter(values);
        groupCounter.forEach((node, groupCount)-> valueCounts.addTo(groupCount, 1));
        return valueCounts;
    }

    public IdTriple recordValue(IdTriple value) {
        // Packs subject and object into one long; every call appends, so repeated triples stay as
        // separate entries.
        values.add(LongPairs.pack(value.getSubject(), value.getObject()));

        return value;
    }

    protected abstract void reportClassValues(ClassNode classNode, PropertyNode property, PropertyKind propertyKind, Set<DataType> classValues);

    protected abstract void reportRatios(ClassNode clazz, PropertyNode property, PropertyKind propertyKind, double ratio, double nonUsageRatio, double multiUsageRatio, long numTotalUsages, long numNonUsages, long multiUsageCount, long totalClassUsages);

    protected abstract void reportCount(ClassNode classNode, PropertyNode property, long individual, PropertyKind propertyKind);

    protected abstract void reportPair(ClassNode classNode, PropertyNode property, int individual, int groupCount, PropertyKind propertyKind);

    protected abstract void terminate();

    @Override
    public Object apply(Object value) {
        // Records the triple and returns it unchanged, which lets this visitor act as a stream's
        // mapping function; a value that is not an IdTriple throws ClassCastException.
        return recordValue((IdTriple) value);
    }

}
