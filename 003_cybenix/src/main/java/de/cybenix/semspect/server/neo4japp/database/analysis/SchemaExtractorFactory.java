package de.cybenix.semspect.server.neo4japp.database.analysis;

import de.cybenix.semspect.server.core.CoreSettings;
import de.cybenix.semspect.server.core.engine.summary.Analyser;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.neo4japp.database.CategoryClassifier;
import de.cybenix.semspect.server.neo4japp.database.CategoryType;
import de.cybenix.semspect.server.neo4japp.database.GraphDatabase;
import de.cybenix.semspect.server.neo4japp.query.TransactionalGraph;

import java.util.function.Predicate;

import org.tinylog.Logger;

/**
 * Information how to construct a new {@link SchemaExtractor}.
 */
public class SchemaExtractorFactory {

    public static Analyser createForCategories(TransactionalGraph graph,
                                               CategoryClassifier classifier) {
        // Only labels classified as NORMAL_CATEGORY count as categories. All other labels are
        // ignored, including when empty entities are added.
        return create(graph, (label) -> {
            final CategoryType type = classifier.classify(ModelFactory.identifierOf(label));
            return type == CategoryType.NORMAL_CATEGORY;
        });
    }

    /**
     * Create a new `Analyser`.
     *
     * @param database handle to the neo4j api
     * @param labelFilter decide if a label encountered in neo4j is a valid
     *                    category or not
     * @return an neo4j database analyser
     */
    public static Analyser create(TransactionalGraph database, Predicate<String> labelFilter) {
        Logger.info("Using {} thread(s) to analyse the database.", CoreSettings.initThreads);
        // Fewer than two threads selects the sequential extractor.
        if (CoreSettings.initThreads < 2) {
            return createSequential(database, labelFilter);
        }

        // BATCH_SIZE is handed on as the parallel extractor's chunkSize.
        return createParallel(database,
                labelFilter,
                CoreSettings.initThreads,
                CoreSettings.initBatchSize);
    }

    /**
     * Create a new "parallel" `Analyser`.
     *
     * @param database handle to the neo4j api
     * @param labelFilter decide if a label encountered in neo4j is a valid
     *                    category or not
     * @param nrThreads number of threads to use for analysing the database
     * @param batchSize number of entities (nodes OR relationships) to process
     *                  as a batch in a single database transaction
     * @return an neo4j database analyser
     */
    public static ParallelSchemaExtractor
    createParallel(TransactionalGraph database,
                   Predicate<String> labelFilter,
                   int nrThreads,
                   int batchSize) {

        // The sequential extractor and the parallel wrapper share one monitor, so progress from
        // either path goes to the same log.
        ProgressMonitor progress = new ProgressMonitor();
        return new ParallelSchemaExtractor(SchemaExtractor.create(database, labelFilter, progress),
                database,
                nrThreads,
                batchSize,
                progress);
    }

    /**
     * Create a new single threaded `Analyser`.
     *
     * @param database handle to the neo4j api
     * @param labelFilter decide if a label encountered in neo4j is a valid
     *                    category or not
     * @return an neo4j database analyser
     */
    public static SchemaExtractor createSequential(GraphDatabase database,
                                                   Predicate<String> labelFilter) {
        // Each sequential extractor gets a new monitor, which can be started only once.
        return SchemaExtractor.create(database, labelFilter, new ProgressMonitor());
    }
}
