package de.cybenix.semspect.store.index;

import de.cybenix.core.data.triple.Position;
import de.cybenix.core.data.triple.Triple;
import de.cybenix.core.data.triple.TripleOrder;
import de.cybenix.core.util.LongSets;
import de.cybenix.core.util.pairs.PairIndex;
import de.cybenix.core.util.pairs.SortKey;
import de.cybenix.semspect.store.engine.query.RunFilter;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntConsumer;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Collects the values of the non-run column and records (run size, run value) pairs of qualifying
 * runs in runIndex. It can also keep a map from each run value to its collected values.
 */
public class NeighbourCollector implements Consumer {

    /**
     * Stores the qualifying values identified by this collector.
     */
    private final Set<Long> collectedValues;
    private Map<Long, Set<Long>> neighbours;
    /**
     * Index to store the runs as well as the identifiers of the parent.
     */
    private final PairIndex runIndex;
    private final int maxNeighbourKeys;

    /**
     * Saves the run-defining column value since the last update of the counter.
     */
    private long runValue = -1;
    private long currentValue = -1;
    /**
     * ID of the column to collect, and ID of the run-defining column.
     */
    private final int collectColumn;
    private final int runColumn;
    /**
     * Accumulates the size of runs so far.
     */
    private int runSize = 0;
    /**
     * Helper storing if this collector has not yet finaled.
     */
    private boolean open = true;

    /**
     * Reference to the context to check, whether a run is valid.
     */
    private RunFilter runFilter = null;

    private IntArrayList pendingValues = new IntArrayList(1000);
    private Triple lastTriple = new Triple();

    /**
     * Defines a new NeighbourCollector
     * @param order Defines the pipeline to identify the run defining column
     * @param expectedSize Defines the expected amount of qualifying values
     */
    public NeighbourCollector(TripleOrder order, int expectedSize, int deg, int knn) {
        this.maxNeighbourKeys = knn;
        collectedValues = LongSets.withCapacity(expectedSize);
        this.neighbours = new HashMap<>(deg);
        this.runIndex = new PairIndex((byte) 32, deg);

        //determine run defining column id
        if (order.equals(TripleOrder.SUBJECT)) {
            this.collectColumn = Position.OBJECT.index();
            this.runColumn = Position.SUBJECT.index();
        } else {
            this.collectColumn = Position.SUBJECT.index();
            this.runColumn = Position.OBJECT.index();
        }
    }

    public NeighbourCollector(TripleOrder order, int expectedSize, int deg, int knn, RunFilter runFilter) {
        this(order, expectedSize, deg, knn);
        this.runFilter = runFilter;
    }

    public void process(Triple triple) {
        //check if triple is duplicate
        if (lastTriple.sameAs(triple))
            return;
        lastTriple.copyFrom(triple);

        currentValue = lastTriple.get(collectColumn);

        // Without a filter, values are collected at once. With a filter, they are buffered in
        // pendingValues until the size of their run is known.
        if (runFilter == null)
            collectedValues.add(currentValue);

        //check if current element defines another array
        if (runValue != lastTriple.get(runColumn)) {
            //finish old run
            if (runValue != -1) {
                //check if triple set is run
                if (isQualifyingRun()) {
                    this.runIndex.add(runSize, runValue);
                    flushPending();
                } else {
                    pendingValues.clear();
                }
            }

            //start new run
            runSize = 0;
            runValue = lastTriple.get(runColumn);
        }

        if (runFilter != null) {
            // Buffered as int, so only the low 32 bits of each id are kept.
            pendingValues.add((int)(long) currentValue);
        }

        // Runs after the run switch above, so the value is filed under its own run.
        if (runFilter == null && neighbours != null)
            addNeighbour(currentValue);

        //increase run size
        runSize++;


    }

    private boolean isQualifyingRun() {
        // Without a filter, every run qualifies.
        return runFilter == null || runFilter.accepts(runSize);
    }

    private void flushPending() {
        if (runFilter != null) {
            pendingValues.forEach((IntConsumer) val -> {
                collectedValues.add((long) val);
            });

            if (neighbours != null)
                pendingValues.forEach((IntConsumer) this::addNeighbour);

            pendingValues.clear();
        }
    }

    /**
     * Once the map has been dropped it is never rebuilt, and getNeighbours returns an empty
     * Optional.
     */
    private void addNeighbour(long id) {
        if (neighbours == null)
            return;

        this.neighbours.computeIfAbsent(runValue, v -> LongSets.create())
                .add(id);

        // give up on the neighbour map once it grows beyond the limit
        if (neighbours.size() > maxNeighbourKeys) {
            this.neighbours = null;
        }
    }

    /**
     * Closes the last run and sorts the index once. Triples processed after the first getter call
     * are not added to the index.
     */
    private void finish() {
        if (!open)
            return;
        open = false;
        if (runValue != -1) {
            //check if triple set is run
            if (isQualifyingRun()) {
                this.runIndex.add(runSize, runValue);
                flushPending();
            }
        }
        this.runIndex.sortBy(SortKey.RIGHT_VALUE);
    }

    public Set<Long> getValues() {
        finish();
        return collectedValues;
    }

    public Optional<Map<Long, Set<Long>>> getNeighbours() {
        finish();
        return Optional.ofNullable(neighbours);
    }

    public PairIndex getRunIndex() {
        finish();
        return this.runIndex;
    }

    @Override
    public void accept(Object o) {
        process((Triple)o);
    }
}
