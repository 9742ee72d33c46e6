/*
 * Splits the ids of one kind of entity into arrays, hands each array to a NodeRangeTask in the
 * fork-join pool, and merges what those tasks return. computeBatches opens a session from the
 * shared transaction and draws ids through idSupplier. It forks one range task as soon as each
 * array is filled, commits the session once every id has been read, and then joins the range tasks
 * in order, folding their summaries into one MutableSummary. The range tasks open sessions of
 * their own from the same transaction.
 */
package de.cybenix.semspect.server.neo4japp.database.analysis;

import de.cybenix.semspect.server.core.summary.MutableSummary;
import de.cybenix.semspect.server.neo4japp.database.GraphSession;
import de.cybenix.semspect.server.neo4japp.query.GraphTransaction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ForkJoinTask;
import java.util.concurrent.RecursiveTask;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.LongStream;

class NodeBatchTask extends RecursiveTask {

    private static final long SERIAL_VERSION_UID = -7654741240840068908L;

    /**
     * Shared with every NodeRangeTask this task creates; each of them opens its own session from
     * it.
     */
    private final transient GraphTransaction transaction;

    /**
     * Not used here directly: it becomes the split threshold of each range task, the most ids one
     * session maps at once.
     */
    private final int batchSize;

    /**
     * Turns a slice of ids and a session into a partial summary; it is run inside the range tasks.
     */
    private final BiFunction<LongStream, GraphSession, MutableSummary> mapper;

    /**
     * Produces the ids to process, using the session opened in computeBatches.
     */
    private final Function<GraphSession, Iterator<Long>> idSupplier;

    /**
     * Length of each id array built by nextChunk.
     */
    private final int chunkSize;

    NodeBatchTask(final GraphTransaction transaction,
                  final int batchSize,
                  final BiFunction<LongStream, GraphSession, MutableSummary> mapper,
                  final Function<GraphSession, Iterator<Long>> idSupplier,
                  final int chunkSize) {
        this.transaction = transaction;
        this.batchSize = batchSize;
        this.mapper = mapper;
        this.idSupplier = idSupplier;
        this.chunkSize = chunkSize;
    }

    protected MutableSummary computeBatches() {
        try (GraphSession session = this.transaction.getGraph()) {
            Iterator<Long> it = idSupplier.apply(session);

            final List<NodeRangeTask> chunks = new ArrayList<>();

            while (it.hasNext()) {
                final NodeRangeTask chunk = nextChunk(it);
                chunks.add(chunk);
                // Forking right after each array is filled lets range tasks start while the
                // iterator is still being read.
                chunk.fork();
            }

            // The commit comes after all ids are read but before any join, so it does not wait for
            // the mapping work.
            session.commit();
            // Merge acts as both accumulator and combiner; with no ids there are no chunks and the
            // result is an empty MutableSummary.
            return chunks.stream()
                    .map(ForkJoinTask::join)
                    .map(MutableSummary.class::cast)
                    .collect(MutableSummary::new, MutableSummary::merge, MutableSummary::merge);
        }
    }

    /**
     * Takes up to chunkSize ids; for example, with chunkSize 4 and 10 ids the calls yield 4, 4 and
     * 2. Passing i as end keeps a short last array's unfilled zero slots from ever being read.
     */
    NodeRangeTask nextChunk(Iterator<Long> it) {
        final long[] chunk = new long[this.chunkSize];
        int i = 0;

        while (it.hasNext() && i < chunk.length) {
            final Long id = it.next();
            chunk[i++] = id;
        }

        return new NodeRangeTask(this.transaction, chunk, 0, i, this.batchSize, mapper);
    }

    @Override
    protected Object compute() {
        return computeBatches();
    }
}
