/*
 * Runs the SchemaExtractor's node and relationship collection in a fork-join pool, with one
 * NodeBatchTask for nodes and one for relationships, while property key names are collected on the
 * calling thread. Both tasks share the read transaction opened in extractParallel. Their results
 * are merged with the names, labels and relationship types without instances are added, and
 * progress is reported around the whole run. With exactly one thread the sequential extractor does
 * the whole job.
 */
package de.cybenix.semspect.server.neo4japp.database.analysis;

import de.cybenix.semspect.server.core.engine.summary.Analyser;
import de.cybenix.semspect.server.core.summary.MutableSummary;
import de.cybenix.semspect.server.core.summary.Summary;
import de.cybenix.semspect.server.neo4japp.database.GraphStatistics;
import de.cybenix.semspect.server.neo4japp.query.GraphTransaction;
import de.cybenix.semspect.server.neo4japp.query.TransactionalGraph;

import java.util.concurrent.ForkJoinPool;

import org.neo4j.graphdb.Entity;

/**
 * Parallel version of the `SchemaExtractor`.
 */
public class ParallelSchemaExtractor implements Analyser {

    /**
     * Supplies the per-entity collection, the name collection and the empty-entity step; the tasks
     * call it from pool threads.
     */
    private final SchemaExtractor extractor;

    private final TransactionalGraph database;

    private final int threads;

    /**
     * Passed to NodeBatchTask as its batchSize, which is the split threshold of each range task,
     * not the length of its id arrays.
     */
    private final int chunkSize;

    private final ProgressListener progress;

    /**
     * Create a new `ParallelSchemaExtractor`.
     * 
     * @param extractor the underlying, sequential extractor instance
     * @param database the database handle
     * @param threads number of threads to use
     * @param chunkSize number of nodes each thread gets assigned during a batch
     * @param progress an object for reporting progress
     */
    ParallelSchemaExtractor(final SchemaExtractor extractor,
                            final TransactionalGraph database,
                            final int threads,
                            final int chunkSize,
                            final ProgressListener progress) {
        this.extractor = extractor;
        this.database = database;
        this.threads = threads;
        this.chunkSize = chunkSize;
        this.progress = progress;
    }

    public MutableSummary extractParallel() {

        // In this branch the sequential extract reports start and finish to progress itself.
        if (threads == 1) {
            return this.extractor.extract();
        }

        try (GraphTransaction transaction = database.beginRead()) {
            // The totals counted here are the denominators of the logged percentage.
            progress.start(GraphStatistics.countNodes(transaction),
                    GraphStatistics.countRelationships(transaction));

            // A new pool is created on every call, with exactly this many worker threads.
            final ForkJoinPool pool = new ForkJoinPool(this.threads);

            NodeBatchTask nodeTask = this.nodeTask(transaction);
            NodeBatchTask relationshipTask = this.relationshipTask(transaction);
            pool.submit(nodeTask);
            pool.submit(relationshipTask);
            // Shutdown stops new outside submissions; the two tasks already submitted still run to
            // completion.
            pool.shutdown();

            // Property key names are gathered on this thread while the pool works on nodes and
            // relationships.
            MutableSummary names = this.extractor.collectNames(transaction.streamPropertyKeys());
            // join blocks until the node task is done; its summary becomes the base that the other
            // results merge into.
            MutableSummary res = (MutableSummary) nodeTask.join();
            res.merge((MutableSummary) relationshipTask.join());
            res.merge(names);

            this.extractor.addEmptyEntities(res);
            // Commit comes only after both joins and the empty-entity step, so the tasks' sessions
            // are done with the transaction.
            transaction.commit();
            progress.finish(res);
            return res;
        }
    }

    private NodeBatchTask nodeTask(GraphTransaction transaction) {
        // The total count sets the id array length, so all ids usually fit in one array and the
        // parallel split happens inside NodeRangeTask.
        final long totalNodes = GraphStatistics.countNodes(transaction);

        // The mapper resolves ids back to nodes through the range task's own session.
        return new NodeBatchTask(transaction,
                this.chunkSize,
                (stream, session) -> extractor.collectNodes(stream.mapToObj(session::nodeById)),
                session -> session.allNodes()
                        .map(Entity::getId)
                        .iterator(),
                clampToInt(totalNodes));
    }

    private NodeBatchTask relationshipTask(GraphTransaction transaction) {
        final long totalRelationships = GraphStatistics.countRelationships(transaction);

        // Same as nodeTask, but ids are resolved back to relationships.
        return new NodeBatchTask(transaction, this.chunkSize,
                (stream, session) -> extractor.collectRelationships(stream.mapToObj(session::relationshipById)),
                session -> session.allRelationships()
                        .map(Entity::getId)
                        .iterator(),
                clampToInt(totalRelationships));
    }

    // caps the size of the id array allocated per batch
    private int clampToInt(long value) {
        // 268435455 is 2^28 − 1; an array of that many longs takes 2147483640 bytes. Example:
        // 300000000 nodes give arrays of 268435455 and 31564545 ids.
        if (value > 268435455L) {
            return 268435455;
        } else {
            return (int) value;
        }
    }

    @Override
    public Summary analyse() {
        // Runs the parallel extraction, or the sequential one when threads is 1.
        return this.extractParallel();
    }
}
