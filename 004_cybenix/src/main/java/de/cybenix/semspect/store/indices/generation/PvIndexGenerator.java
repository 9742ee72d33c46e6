/*
 * Builds one B-tree index per class from the triples whose object is a literal, once in PSO and
 * once in POS order, and writes both results to the output. For each order, iterateTriples walks
 * every property that is not excluded, merging in the triples of its sub-properties. It then feeds
 * each triple into the builder of every class of the triple's subject. saveIndices turns those
 * builders into a map from class id to OrderedCountedIndex and serializes it with Kryo. The fields
 * pvIndices, currentEntry and order are shared by these steps, so order must be set before
 * iterateTriples runs.
 */
package de.cybenix.semspect.store.indices.generation;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleOrder;
import de.cybenix.build.TripleStore;
import de.cybenix.classhierarchy.ClassHierarchy;
import de.cybenix.classhierarchy.HierarchyQueries;
import de.cybenix.classhierarchy.PropertyHierarchyMode;
import de.cybenix.classhierarchy.PropertyNode;
import de.cybenix.classhierarchy.RdfClassHierarchy;
import de.cybenix.index.btree.BTreeBuilder;
import de.cybenix.index2.RepresentativeIndex;
import de.cybenix.query.iterator.MergeSortedIterator;
import de.cybenix.query.iterator.TriplePatternIterator;
import de.cybenix.a.k.log.LogContext;
import de.cybenix.semspect.store.indices.OrderedCountedIndex;
import de.cybenix.semspect.store.persistence.KryoConfig;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import de.cybenix.utils.function.IntObjectBiConsumer;

import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Generates the PV indices per class in PSO and POS order and writes them to the output.
 */
public class PvIndexGenerator extends AbstractIndicesGenerator {

    /**
     * PV index builders per class. Mapping from class id to its builder.
     */
    private Int2ObjectOpenHashMap<BTreeBuilder> pvIndices;

    /**
     * Current entry.
     */
    protected BTreeBuilder currentEntry;

    /**
     * Triple order of the index.
     */
    private TripleOrder order;

    /**
     * The output is opened during construction, so it is ready before generate writes anything to
     * it.
     */
    public PvIndexGenerator(TripleStore store, Path outputPath, RdfClassHierarchy classHierarchy,
            ClassHierarchy propertyHierarchy, RepresentativeIndex representatives) {
        super(store, outputPath, classHierarchy, propertyHierarchy, representatives);
        initStorage();
    }

    private void initStorage() {
        output = createOutput();
    }

    /**
     * Generates the index structure.
     */
    public void generate() {
        // The stopwatch is reset before it starts, so indexingTime covers only this call of
        // generate.
        stopwatch.reset();
        stopwatch.start();

        LogContext.current().info("Generating PSO PV indices...");
        // PSO is written first and POS second, so the output holds the two serialized index maps
        // in that order.
        generateForOrder(TripleOrder.PSO);

        LogContext.current().info("Generating POS PV indices...");
        generateForOrder(TripleOrder.POS);

        writeIdManager();
        writeClassIds();

        stopwatch.stop();
        indexingTime = stopwatch.toString();

        // The output is closed only after both index maps, the id manager and the class ids have
        // been written.
        output.close();
    }

    private void generateForOrder(TripleOrder order) {
        // Each order starts with an empty builder map, so PSO and POS builders never share
        // entries.
        pvIndices = new Int2ObjectOpenHashMap<>();
        // The order is kept in a field because iterateTriples and getOrCreateEntry both read it to
        // choose slot assignment and builder layout.
        this.order = order;

        LogContext.current().info("Start iterating over all triples...");
        iterateTriples();
        LogContext.current().info("Iteration finished.");

        LogContext.current().info("Creating and saving PV indices...");
        saveIndices();

        pvIndices = new Int2ObjectOpenHashMap<>();
    }

    private void iterateTriples() {
        // The TreeSet puts the property nodes in their natural order, so properties are always
        // processed in the same sequence. The logged counter is the property id over the total
        // count, not a running position.
        Set<PropertyNode> allProperties = new TreeSet<>(propertyHierarchy.getAllNodes());

        for (PropertyNode prop : allProperties) {
            long propertyId = prop.getId();
            String label = prop.getFirstLabel();
            LogContext.current().info(
                    "Predicate (" + propertyId + "/" + allProperties.size() + "): " + label);

            // An excluded property contributes nothing to any class index, in either order.
            if (excludedProperties.contains(propertyId)) {
                LogContext.current().info("   |=> ignored");
                continue;
            }

            Iterator<IdTriple> propIter =
                    new TriplePatternIterator(dataset, propertyHierarchy, prop, order,
                            PropertyHierarchyMode.EQUIVALENT_PREDS);

            // If the property has sub-properties, we need to merge all property-iterators for
            // this property
            if (!prop.getSubNodes().isEmpty()) {
                // When a property has sub-properties, their triples are merged with the property's
                // own triples. This indexes them under the parent property id, and the merge keeps
                // the current sort order.
                List<Iterator<? extends IdTriple>> allSubPropIter =
                        HierarchyQueries.iteratorsFor(dataset, propertyHierarchy, order, prop,
                                PropertyHierarchyMode.ONLY_DESCENDANT_PREDS);
                propIter = new MergeSortedIterator(propIter, allSubPropIter, order);
            }

            while (propIter.hasNext()) {
                IdTriple t = propIter.next();
                long subject = t.getSubject();
                // A subject with no known classes cannot be placed in any per-class index, so its
                // triple is skipped.
                Set<Integer> classIds = getClassIds(subject);
                if (classIds == null)
                    continue;

                long object = t.getObject();
                // Only literal objects are indexed. Triples that point at resources are dropped
                // here.
                if (!dataset.getDictionary2().isLiteral(object))
                    continue;

                // A subject with several classes adds the same triple to each class's builder. The
                // class id is narrowed to int to serve as the map key.
                for (long classId : classIds) {
                    currentEntry = getOrCreateEntry((int) classId, order);
                    if (currentEntry == null)
                        continue;

                    // Both orders put the property id in the first slot. POS then stores the
                    // literal and the subject, while PSO stores the subject and the literal. For
                    // example, subject 5, property 7 and literal 9 become (7, 9, 5) under POS and
                    // (7, 5, 9) under PSO.
                    if (order.equals(TripleOrder.POS)) {
                        currentEntry.setSubject(propertyId);
                        currentEntry.setPredicate(object);
                        currentEntry.setObject(subject);
                    } else {
                        currentEntry.setSubject(propertyId);
                        currentEntry.setPredicate(subject);
                        currentEntry.setObject(object);
                    }
                    // add is called only after all three slots are set for this triple.
                    currentEntry.add();
                }
            }
        }
    }

    /*
     * Goes through the map and returns the element {@link #currentEntry}.
     */
    private BTreeBuilder getOrCreateEntry(int classId, TripleOrder order) {
        // Try to find an existing builder to add triples to
        if ((currentEntry = pvIndices.get(classId)) != null)
            return currentEntry;

        // No builder for classId exists yet - Create a new one
        if (order.equals(TripleOrder.PSO)) {
            // The object and subject byte widths are passed in swapped positions for PSO and POS.
            // Any order other than these two is rejected below. The method also stores the builder
            // in currentEntry as a side effect.
            currentEntry = new BTreeBuilder(order, maxIdBytes, objectBytes, subjectBytes);
        } else if (order.equals(TripleOrder.POS)) {
            currentEntry = new BTreeBuilder(order, maxIdBytes, subjectBytes, objectBytes);
        } else {
            throw new IllegalArgumentException("Triple component order not supported.");
        }

        // Caching the builder means later triples of the same class reach it through the map
        // lookup above.
        pvIndices.put(classId, currentEntry);
        return currentEntry;
    }

    private void saveIndices() {
        // The result map is sized to the number of classes that received at least one triple.
        Int2ObjectOpenHashMap<OrderedCountedIndex> indices =
                new Int2ObjectOpenHashMap<>(pvIndices.size());

        pvIndices.forEach((IntObjectBiConsumer<BTreeBuilder>) (classId, builder) -> {
            // build is called before the builder's arrays and boundaries are read into the
            // OrderedCountedIndex.
            builder.build();
            OrderedCountedIndex idx =
                    new OrderedCountedIndex(builder.getSubjects(), builder.getPredicates(),
                            builder.getObjects(), builder.getSubjectBoundaries(),
                            builder.getPredicateBoundaries(), builder.getOrder(),
                            Math.toIntExact(classId));
            indices.put(classId, idx);
        });

        // All class indices for the current order are written as one Kryo object with class
        // information. The flush pushes them out before the next order starts.
        KryoConfig.createKryo().writeClassAndObject(output, indices);
        output.flush();

        // Clearing the builders after they are written releases them before the next order builds
        // its own.
        pvIndices.clear();
    }
}
