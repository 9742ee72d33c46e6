/*
 * Sorts RDF inputs into chunked and whole sources when constructed, then runs parse passes over
 * them to produce a compact dictionary, bitmap triples, or both in one pass. Every build method
 * first copies the caller's statements and, if the SKOS step is requested, appends the transformer
 * rules. It then hands the sources, the worker count and the flags to a batch parser. After that
 * parser finishes, its namespaces, errors and failed items are folded into this instance's shared
 * lists. The two-pass route is buildDictionary followed by buildTriples with the resulting
 * dictionary; the one-pass route is buildDictionaryAndTriples.
 */
package de.cybenix.build;

import com.google.common.base.Stopwatch;

import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.dictionary.build.TripleList;
import de.cybenix.dictionary.build.TwoPassDictionary;
import de.cybenix.store.build.BitmapTripleBuilder;
import de.cybenix.store.build.TripleCollector;
import de.cybenix.rdf.parse.AbstractBatchParser;
import de.cybenix.parsing.DefaultParserFactory;
import de.cybenix.rdf.partition.PartitionableRdfFile;
import de.cybenix.rdf.partition.RdfFiles;
import de.cybenix.input.source.PlainFileSource;
import de.cybenix.input.source.RDFInput;
import de.cybenix.core.index.triples.BitmapTriples;
import de.cybenix.core.index.triples.BitmapTriplesBuilder;
import de.cybenix.core.index.triples.StringTriple;
import de.cybenix.core.index.triples.TripleListBuilder;
import de.cybenix.core.index.triples.TripleOrder;
import de.cybenix.a.k.log.LogContext;
import de.cybenix.progress.ProgressListener;
import de.cybenix.rdf.ColumnType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Responsible for building a compact dictionary and RDF content based on RDF {@link StringTriple}s.
 *
 * @see CompactDictionary
 * @see BitmapTriples
 * @see TripleStore
 */
public class DictionaryBuilder {

    private final List<RDFInput> rdfDataSources;
    /**
     * Inputs parsed whole: sources that are not plain files, and files that can't or needn't be
     * split.
     */
    private final List<RDFInput> unconvertedSources = new ArrayList<>();
    /**
     * Files already split into workerThreads partitions for parallel parsing.
     */
    private final List<PartitionableRdfFile> chunkedSources = new ArrayList<>();
    private final int threadCount;
    /**
     * Set once by classifyDataSources from threadCount, then passed as the worker count to every
     * parse pass.
     */
    private int workerThreads;
    private boolean addTypeTriples = true;
    /**
     * Namespace map accumulated from every pass run on this instance.
     */
    private final Map<String, String> dictionaryMap = new HashMap<>(1_000);
    private final List<StringTriple> rejectedStatements = new ArrayList<>();
    private final List<Exception> errors = new ArrayList<>();
    private boolean strictMode = false;
    private boolean failOnError = true;

    public DictionaryBuilder(RDFInput rdfDataSource) {
        super();
        this.rdfDataSources = List.of(rdfDataSource);
        this.threadCount = Runtime.getRuntime().availableProcessors();

        classifyDataSources();
    }

    public DictionaryBuilder(List<RDFInput> rdfDatasets) {
        this.rdfDataSources = rdfDatasets;
        this.threadCount = Runtime.getRuntime().availableProcessors();

        classifyDataSources();
    }

    public DictionaryBuilder(List<RDFInput> rdfDataSources, int threadCount) {
        this.rdfDataSources = rdfDataSources;
        this.threadCount = threadCount;

        classifyDataSources();
    }

    public DictionaryBuilder(List<RDFInput> rdfDataSources, int threadCount, boolean strictMode, boolean addTypeTriples, boolean failOnError) {
        this.rdfDataSources = rdfDataSources;
        this.threadCount = threadCount;
        this.strictMode = strictMode;
        this.addTypeTriples = addTypeTriples;
        this.failOnError = failOnError;

        classifyDataSources();
    }

    /**
     * Runs from each constructor, so the split into chunked and whole sources is fixed for the
     * builder's life. One thread is kept apart from the workers: threadCount 4 gives 3 workers,
     * while threadCount 2 or 1 gives 1 worker, and with one worker no file is chunked. A file is
     * chunked only if its format is supported, it is a plain file, more than one worker exists and
     * the partitioned file reports that it can be split; otherwise it falls through to
     * unconvertedSources.
     */
    private void classifyDataSources() {
        this.workerThreads = threadCount == 1 ? 1 : threadCount - 1;
        for (RDFInput rdfDataSource : rdfDataSources) {
            if (rdfDataSource instanceof PlainFileSource) {
                PlainFileSource file = (PlainFileSource) rdfDataSource;
                boolean createChunks = RdfFiles.isSupported(file.getFile()) && rdfDataSource.isPlainFile()
                        && this.workerThreads > 1;
                if (createChunks) {
                    PartitionableRdfFile partitionableRdfFile = RdfFiles.create(file.getFile(), this.workerThreads);
                    if (partitionableRdfFile.isSplittable()) {
                        chunkedSources.add(partitionableRdfFile);
                        continue;
                    }
                }
            }

            unconvertedSources.add(rdfDataSource);
        }
    }

    /**
     * Creates a {@link CompactDictionary} based on {@code indexedStatements}.
     */
    public CompactDictionary buildDictionary(@Nullable BuildConfig config,
                                             Collection<StringTriple> indexedStatements,
                                             ProgressListener progressListener, Set<PreprocessingStep> preprocessingSteps) {
        // Delegates with an abort handler that does nothing.
        return buildDictionaryWithProgress(config, indexedStatements,
                progressListener, preprocessingSteps, () -> {
                });
    }

    /**
     * The parse pass fills the two-pass dictionary, which is then merged and only afterwards
     * turned into the compact dictionary. buildTriples later re-parses this instance's sources and
     * looks their terms up in the dictionary returned here.
     */
    public CompactDictionary buildDictionaryWithProgress(BuildConfig config,
                                                         Collection<StringTriple> indexedStatements,
                                                         ProgressListener progressListener, Set<PreprocessingStep> preprocessingSteps,
                                                         Runnable abortHandler) {
        var dictionaryStatements = addSkosStatements(indexedStatements, preprocessingSteps);

        LogContext.current().info("Generating compact dictionary from RDF dump...");
        var twoPassDictionary = new TwoPassDictionary(config);

        var builder = new de.cybenix.store.build.DictionaryBuilder(unconvertedSources, chunkedSources,
                new DefaultParserFactory(), workerThreads, twoPassDictionary, dictionaryStatements,
                progressListener, strictMode, addTypeTriples, failOnError, abortHandler);
        builder.execute();
        // Runs after execute has fed in every source and the extra statements, and before
        // createDictionary reads the result.
        twoPassDictionary.mergeTwoPassDictionary();
        LogContext.current().info("Creating final plain front coding dictionary from temporary dictionary...");

        var compactDictionary = twoPassDictionary.createDictionary();
        LogContext.current().info("Compact dictionary successfully generated.");

        // Parser results are absorbed only after the dictionary exists, so an exception thrown
        // above leaves the shared lists untouched.
        absorbResults(builder);
        return compactDictionary;
    }

    /**
     * Creates a {@link BitmapTriples} object based on an already created {@code dictionary}.
     */
    public BitmapTriples buildTriples(CompactDictionary dictionary,
                                      Collection<StringTriple> indexedStatements,
                                      ProgressListener progressListener, Set<PreprocessingStep> preprocessingSteps) {
        // Called with the same steps as the dictionary pass, this adds the same rules, so their
        // terms are present in that dictionary.
        var tripleStatements = addSkosStatements(indexedStatements, preprocessingSteps);

        LogContext.current().info("SPO bitmap triples generation...");
        // Configured from the given dictionary's own layout, so the triples are encoded against
        // exactly that dictionary.
        var tripleListBuilder = new TripleListBuilder(dictionary,
                dictionary.getSectionOffset(ColumnType.SUBJECT) + 1L,
                dictionary.getSharedAndSubjectCount(),
                dictionary.getPredicateByte(), dictionary.getBooleanLiteralByte());

        BitmapTripleBuilder bitmapTripleBuilder = new BitmapTripleBuilder(unconvertedSources, chunkedSources,
                new DefaultParserFactory(), workerThreads, dictionary, tripleListBuilder, tripleStatements,
                progressListener, addTypeTriples, strictMode, failOnError);
        bitmapTripleBuilder.execute();

        LogContext.current().info("Generating BitSequence Triples from temporary triples...");
        // Built only after execute returns, once every source has added its triples.
        var bitmapTriples = tripleListBuilder.build();
        LogContext.current().info("SPO bitmap triples successfully generated.");

        absorbResults(bitmapTripleBuilder);
        return bitmapTriples;
    }

    /**
     * Appends rather than replaces. Running buildDictionary and then buildTriples on one instance
     * collects errors and failed items from both passes, and no method here clears these lists.
     * For a namespace key seen in both passes, the later pass's value wins.
     */
    private void absorbResults(AbstractBatchParser<StringTriple> builder) {
        dictionaryMap.putAll(builder.getNamespaces());
        errors.addAll(builder.getErrors());
        rejectedStatements.addAll(builder.getFailedItems());
    }

    private Collection<StringTriple> addSkosStatements(Collection<StringTriple> statements,
            Set<PreprocessingStep> preprocessingSteps) {
        // Works on a copy, so the caller's collection is never modified. An empty input with the
        // SKOS step yields just the rules.
        var tripleStatements = new ArrayList<StringTriple>(statements);
        if (preprocessingSteps.contains(PreprocessingStep.SKOS_2_RDFS_TRANSFORMER))
            tripleStatements.addAll(SkosToRdfsTransformer.RULES);
        return tripleStatements;
    }

    /**
     * Creates a {@link CompactDictionary} and a {@link BitmapTriples} object based on {@code statements}.
     */
    public BuildResult buildDictionaryAndTriples(BuildConfig config, ProgressListener progressListener,
                                                 Collection<StringTriple> statements, Set<PreprocessingStep> preprocessingSteps) {
        return buildDictionaryAndTriplesWithProgress(config, progressListener, statements, preprocessingSteps, () -> {
        });
    }

    public BuildResult buildDictionaryAndTriplesWithProgress(BuildConfig config, ProgressListener progressListener,
                                                             Collection<StringTriple> statements, Set<PreprocessingStep> preprocessingSteps,
                                                             Runnable abortHandler) {
        var tripleStatements = addSkosStatements(statements, preprocessingSteps);

        LogContext.current().info("Generating dictionary and SPO bitmap triples in one pass...");
        var stopwatch = Stopwatch.createUnstarted();
        stopwatch.start();

        // Fully qualified because this is a different class with the same simple name as this one.
        var dictionaryBuilder = new de.cybenix.dictionary.build.DictionaryBuilder(config);
        var tripleList = new TripleList(TripleOrder.SPO);

        // This count is the worker count derived from threadCount, matching the chunk count used
        // when the files were partitioned.
        int threads = workerThreads;
        var tripleCollector = new TripleCollector(dictionaryBuilder, tripleList, unconvertedSources,
                chunkedSources, new DefaultParserFactory(), threads, tripleStatements, progressListener,
                addTypeTriples, strictMode, failOnError, abortHandler);
        // A single parse pass fills both the dictionary builder and the SPO triple list.
        tripleCollector.execute();

        dictionaryBuilder.reorganize(tripleList);

        var dictionary = dictionaryBuilder.generateSections();

        // Sorting and deduplicating first means a statement seen in several sources, or added
        // again by the SKOS rules, enters the bitmap builder once, and in SPO order.
        tripleList.sort();
        tripleList.removeDuplicates();
        var tripleBuilder = new BitmapTriplesBuilder(TripleOrder.SPO,
                dictionary.getPredicateByte(), dictionary.getBooleanLiteralByte(),
                dictionaryBuilder.getSectionOffset(ColumnType.SUBJECT));
        tripleBuilder.addAll(tripleList.safeIterator());
        var bitmapTriples = tripleBuilder.build();

        // The result carries the collector's namespace map, while absorbResults below also merges
        // that map into dictionaryMap.
        var generatedDictionaryAndTriples = new BuildResult(dictionary, bitmapTriples, tripleCollector.getNamespaces());

        LogContext.current().info("Dictionary and SPO bitmap triples successfully generated.");
        absorbResults(tripleCollector);

        return generatedDictionaryAndTriples;
    }

    /**
     * Always takes the one-pass route with an abort handler that does nothing. The config's
     * sortTriples flag is passed to the TripleStore along with the preprocessing steps.
     */
    public TripleStore buildConfiguredResult(BuildConfig buildOptions,
                                             ProgressListener progressListener, Collection<StringTriple> statements,
                                             Set<PreprocessingStep> preprocessingSteps) {
        BuildResult dictionaryAndTriples = buildDictionaryAndTriples(buildOptions, progressListener, statements, preprocessingSteps);
        return new TripleStore(dictionaryAndTriples.getDictionary(), dictionaryAndTriples.getTriples(), preprocessingSteps, buildOptions.isSortTriples());
    }

    public Map<String, String> getDictionaryMap() {
        return dictionaryMap;
    }

    /**
     * Returns the live list, which grows with every build run on this instance.
     */
    public List<StringTriple> getRejectedStatements() {
        return rejectedStatements;
    }

    public List<Exception> getErrors() {
        return errors;
    }
}
