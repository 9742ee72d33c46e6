/*
 * Maps the slice [start, end) of an id array into a MutableSummary. It halves the slice
 * recursively in the fork-join pool until it is at most threshold long, then applies mapper within
 * a session opened from the shared transaction and commits that session. The summaries of the two
 * halves are merged on the way back up.
 */
package de.cybenix.semspect.server.neo4japp.database.analysis;

import de.cybenix.semspect.server.core.summary.MutableSummary;
import de.cybenix.semspect.server.neo4japp.database.GraphSession;
import de.cybenix.semspect.server.neo4japp.query.GraphTransaction;

import java.util.Arrays;
import java.util.concurrent.RecursiveTask;
import java.util.function.BiFunction;
import java.util.stream.LongStream;

class NodeRangeTask extends RecursiveTask {

    private static final long SERIAL_VERSION_UID = -7654741240840068908L;

    final transient GraphTransaction transaction;

    /**
     * Shared by all subtasks; each one reads only its own disjoint index range and none writes to
     * it.
     */
    final long[] ids;

    final int start;

    final int end;

    final int threshold;

    private final BiFunction<LongStream, GraphSession, MutableSummary> mapper;

    NodeRangeTask(final GraphTransaction transaction,
                  final long[] ids,
                  final int start,
                  final int end,
                  final int threshold,
                  final BiFunction<LongStream, GraphSession, MutableSummary> mapper) {
        this.transaction = transaction;
        this.ids = ids;
        this.start = start;
        this.end = end;
        this.threshold = threshold;
        this.mapper = mapper;
    }

    protected MutableSummary computeRange() {
        // Example: with threshold 1000, the range 0..2500 splits into 0..1250 and 1250..2500, and
        // each of those splits again into slices of 625, which are then mapped.
        if (end - start <= threshold) {
            try (GraphSession session = transaction.getGraph()) {
                MutableSummary acc = mapper.apply(Arrays.stream(ids, start, end), session);
                session.commit();
                return acc;
            }
        } else {
            final int middle = (start + end) / 2;

            final NodeRangeTask l = new NodeRangeTask(transaction, ids, start, middle, threshold, mapper);
            final NodeRangeTask r = new NodeRangeTask(transaction, ids, middle, end, threshold, mapper);

            // The left half is forked while the right half runs on the current thread; the right
            // result then takes in the left result, so the join waits only for the forked part.
            l.fork();
            final MutableSummary res = r.computeRange();
            res.merge((MutableSummary) l.join());
            return res;
        }
    }

    @Override
    protected Object compute() {
        return computeRange();
    }
}
