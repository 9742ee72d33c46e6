/*
 * Counts analysed nodes and relationships and logs them with an overall percentage on a timer,
 * from start until finish. start records the totals, resets the counters, starts the stopwatch and
 * schedules logProgress. update can be called from several worker threads, so the counters are
 * atomic. finish stops the stopwatch, logs a last line and the summary sizes, and releases the
 * timer in every case, so start can run again.
 */
package de.cybenix.semspect.server.neo4japp.database.analysis;

import de.cybenix.semspect.server.core.support.TimerHandle;
import de.cybenix.semspect.server.core.summary.Summary;
import de.cybenix.semspect.server.core.exception.AlreadyRunningException;

import java.math.BigInteger;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

import org.apache.commons.lang3.time.StopWatch;
import org.tinylog.Logger;

/**
 * Keep track of the current progress of the analysis and give periodic updates
 * to the log.
 */
public class ProgressMonitor implements ProgressListener {
    // report every 10 seconds, after an initial delay of 1 second
    private static final long initialDelayMs = 1000;

    /**
     * Interval between log lines; the first one comes after initialDelayMs.
     */
    private static final long periodMs = 10000;

    private final StopWatch stopWatch = new StopWatch();

    private final AtomicLong nodesDone = new AtomicLong(0);

    private final AtomicLong relationshipsDone = new AtomicLong(0);

    /**
     * Non-null only between start and finish; a second start while it is set is rejected.
     */
    private TimerHandle scheduler = null;

    private long totalNodes;

    private long totalRelationships;

    @Override
    public void start(long totalNodes, long totalRelationships) {
        Logger.info("Starting analysis of database ... ");
        this.stopWatch.start();
        this.totalNodes = totalNodes;
        this.totalRelationships = totalRelationships;
        this.nodesDone.set(0);
        this.relationshipsDone.set(0);

        // Rejects a start while a timer from the previous run is still active.
        if (this.scheduler != null) {
            throw new AlreadyRunningException("Computation was already started ...");
        }

        this.scheduler = TimerHandle.schedule(this::logProgress, initialDelayMs, periodMs);
    }

    @Override
    public void update(long nodes, long relationships) {
        // Atomic adds let parallel tasks report their counts without a lock.
        this.nodesDone.addAndGet(nodes);
        this.relationshipsDone.addAndGet(relationships);
    }

    @Override
    public void finish(@Nullable  Summary summary) {
        try {
            this.stopWatch.stop();
            // A final line shows the end counts, even when the run was shorter than one period.
            logProgress();

            Logger.info("Finished analysis of database. Took {} ms",
                    this.stopWatch.getTime(TimeUnit.MILLISECONDS));
            // Null when extraction failed before a result existed, as SchemaExtractor.extract
            // passes in that case.
            if (summary != null) {
                Logger.info("Found {} labels, {} relationshiptypes, {} attributetypes",
                            summary.getLabels().count(),
                            summary.getRelTypes().count(),
                            summary.getAttributes().size());
            }
        } finally {
            // Runs on success and on failure alike, so no timer keeps logging after the run.
            this.scheduler.close();
            this.scheduler = null;
        }
    }

    public void logProgress() {
        final long nodesDone = this.nodesDone.get();
        final long relsDone = this.relationshipsDone.get();
        Logger.info("Analysed {}/{} nodes and {}/{} relationships ({}%)",
            nodesDone, this.totalNodes,
            relsDone, this.totalRelationships,
            percent(nodesDone, relsDone, totalNodes, totalRelationships));
    }

    /**
     * Compute the rounded down percentage of {@code a + b} relative to
     * {@code sumA + sumB}.
     *
     * <br></br>
     * **Note:** handle overflow of {@code a + b}.
     */
    static long percent(long a, long b, long sumA, long sumB) {
        // Computing in BigInteger means that two counts near Long.MAX_VALUE, and their product
        // with 100, cannot overflow.
        BigInteger bigA = BigInteger.valueOf(a);
        BigInteger bigB = BigInteger.valueOf(b);
        BigInteger bigSumA = BigInteger.valueOf(sumA);
        BigInteger bigSumB = BigInteger.valueOf(sumB);

        BigInteger done = bigA.add(bigB);
        BigInteger total = bigSumA.add(bigSumB);

        return percent(done, total);
    }

    static long percent(BigInteger done, BigInteger total) {
        // A total below 1 gives 100 instead of dividing by zero, so an empty database reports
        // 100%.
        if (total.compareTo(BigInteger.ONE) < 0) {
            return 100L;
        } else {
            // Multiplying before dividing keeps precision; 50+25 done of 100+100 gives 7500/200,
            // which is 37 after truncation.
            return done.multiply(BigInteger.valueOf(100)).divide(total).longValue();
        }
    }
}
