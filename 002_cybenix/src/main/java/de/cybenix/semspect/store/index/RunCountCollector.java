package de.cybenix.semspect.store.index;

import de.cybenix.core.data.triple.Position;
import de.cybenix.core.data.triple.Triple;
import de.cybenix.core.data.triple.TripleOrder;
import de.cybenix.core.util.LongSets;
import de.cybenix.semspect.store.engine.query.RunFilter;

import java.util.Set;
import java.util.function.Consumer;

/**
 * This class acts as a consumer of a processing chain while collecting the values whose runs of related triples
 * qualify.
 */
public class RunCountCollector implements Consumer {

    /**
     * Stores the qualifying values identified by this RunCountCollector.
     */
    private final Set<Long> qualifyingValues;

    /**
     * Saves the run-defining column value since the last update of the counter.
     */
    private long runValue = -1;
    /**
     * ID of the run-defining column.
     */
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
    private final RunFilter runFilter;
    /**
     * Holds a copy of the previous triple. Because only neighbours are compared, duplicates are
     * dropped only when they arrive consecutively.
     */
    private final Triple lastTriple = new Triple();

    /**
     * Defines a new RunCountCollector
     * @param order Defines the pipeline to identify the run defining column
     * @param expectedSize Defines the expected amount of qualifying values
     * @param runFilter Defines a context object to check run counts
     */
    public RunCountCollector(TripleOrder order, int expectedSize, RunFilter runFilter) {
        this.runFilter = runFilter;
        //determine run defining column id
        if (order.equals(TripleOrder.SUBJECT))
            this.runColumn = Position.SUBJECT.index();
        else
            this.runColumn = Position.OBJECT.index();

        qualifyingValues = LongSets.withCapacity(expectedSize);
    }

    /**
     * Triples must arrive grouped by the run column. For example, subjects a, a, a(duplicate), b
     * give a run of 2 for a and a run of 1 for b.
     */
    public void process(Triple triple) {
        //check if triple is duplicate
        if (lastTriple.sameAs(triple))
            return;
        // A copy is kept, so later changes to the passed triple do not affect the duplicate check.
        lastTriple.copyFrom(triple);

        //check if current element defines another array
        if (runValue != lastTriple.get(runColumn)) {
            //check if triple set is run
            closeRun();

            //reset run
            runValue = lastTriple.get(runColumn);
        }
        //increase run size
        runSize++;
    }

    /**
     * Runs at most once. After the first getQualifyingValues call, the final run is not closed
     * again.
     */
    private void finish() {
        if (!open)
            return;
        open = false;
        closeRun();
    }

    private void closeRun() {
        // -1 means that no triple has been seen yet, so empty input yields an empty set.
        if (runValue != -1 && runFilter.accepts(runSize)) {
            qualifyingValues.add(runValue);
        }
        runSize = 0;
    }

    /**
     * Returns the qualifying values retrieved by this RunCountCollector.
     * @return a set of the run-defining values whose runs qualified
     */
    public Set<Long> getQualifyingValues() {
        finish();
        return qualifyingValues;
    }

    @Override
    public void accept(Object o) {
        process((Triple)o);
    }
}
