/*
 * Gathers the settings for building an exploration store and hands them to StoreBuilder in a
 * single constructor call. The RDF sources and the output path come in through the constructor.
 * Every other setting starts at its field initializer and can be overridden by its setter. build()
 * reads the fields as they stand when it is called, so settings must be made before it, and a
 * setter called afterwards does not reach a StoreBuilder already returned. The version defaults to
 * the implementation version from the package manifest, or DEVELOPMENT when there is none.
 */
package de.cybenix.semspect.store.exploration;

import de.cybenix.semspect.store.assertions.AssertionThresholds;
import de.cybenix.build.PreprocessingStep;
import de.cybenix.input.source.RDFInput;
import de.cybenix.a.c.dictionary.EncodingMode;
import de.cybenix.a.k.log.Logger2;
import de.cybenix.rdf.PassMode;
import de.cybenix.rdf.TripleFilter;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

/**
 * Fluent builder for a StoreBuilder. Every setter returns this so calls chain, and build() may be
 * called again after further changes.
 */
public class ExplorationBuilder {

    private boolean validateParsedResources = false;
    @Nullable private Locale locale = null;
    private PassMode passMode = PassMode.ONE_PASS;
    private TripleFilter consideredTriples = TripleFilter.WITHOUT_RDF_RDFS_OWL_META_STATEMENTS;
    /**
     * This default is read once, when the builder is constructed, so it is the processor count the
     * JVM reports at that moment. setNumberOfThreads replaces it with whatever int it is given.
     */
    private int numberOfThreads = Runtime.getRuntime().availableProcessors();
    private List<RDFInput> sources;
    private Path outputPath;
    /**
     * Both dictionary sections default to PLAIN_FRONT_CODING and are set independently, through
     * setStringLiteralDictionarySectionType and setIriDictionarySectionType.
     */
    private EncodingMode stringLiteralDictionarySectionType = EncodingMode.PLAIN_FRONT_CODING;
    private EncodingMode iriDictionarySectionType = EncodingMode.PLAIN_FRONT_CODING;
    /**
     * failOnError and deleteHelpers start true and the four disable flags start false. build()
     * passes them on in that state unless a setter changes them.
     */
    private boolean failOnError = true;
    private boolean disableDomainRangeEntailment = false;
    private boolean disableSubPropertyOfEntailment = false;
    private boolean disableSubClassOfEntailment = false;
    private boolean deleteHelpers = true;
    private boolean disableSymmetricPropertyAndInverseOfEntailment = false;
    private boolean indexReificationTriples = false;
    /**
     * Stays null unless setErrorCandidates is called, and null is then passed to StoreBuilder as
     * is. The same holds for logger, for locale and for memoryExhaustedHandler, which has no
     * initializer.
     */
    private AssertionThresholds errorCandidates = null;
    private Logger2 logger = null;
    private int iriShorteningThresholdLength = 1024;
    private String applicationName = "SemSpect";
    private ProgressMode consoleLogMode = ProgressMode.VERBOSE;
    /**
     * Never null: it starts as an empty list and setFilters maps a null argument to an empty list,
     * so StoreBuilder always receives a list.
     */
    private List<PreprocessingStep> filters = Collections.emptyList();
    private Runnable memoryExhaustedHandler;
    /**
     * Resolved once per builder, at construction; setVersion can replace it afterwards.
     */
    private String version = readImplementationVersion();

    @NotNull
    private static String readImplementationVersion() {
        // getImplementationVersion reads the Implementation-Version manifest attribute for this
        // package. It returns null when that is unknown, for example when classes load from a
        // plain directory instead of a packaged jar, hence the fallback below.
        String version = ExplorationStore.class.getPackage().getImplementationVersion();
        if (version == null) {
            version = "DEVELOPMENT";
        }
        return version;
    }

    /**
     * Only the two inputs that have no default are taken here; both are stored as given and can be
     * replaced later through setSources and setOutputPath.
     */
    public ExplorationBuilder(List<RDFInput> sources, Path outputPath) {
        this.sources = sources;
        this.outputPath = outputPath;
    }

    public ExplorationBuilder setValidateParsedResources(boolean validateParsedResources) {
        this.validateParsedResources = validateParsedResources;
        return this;
    }

    public String getVersion() {
        return version;
    }

    public ExplorationBuilder setVersion(String version) {
        this.version = version;
        return this;
    }

    public ExplorationBuilder setLocale(@Nullable Locale locale) {
        this.locale = locale;
        return this;
    }

    public ExplorationBuilder setPassMode(PassMode passMode) {
        this.passMode = passMode;
        return this;
    }

    /**
     * A null argument resets to an empty list instead of storing null. A non-null list is kept
     * itself, not copied, so changes made through the caller's reference before build() reach
     * StoreBuilder.
     */
    public ExplorationBuilder setFilters(@Nullable List<PreprocessingStep> filters) {
        if (filters == null) {
            this.filters = Collections.emptyList();
            return this;
        }
        this.filters = filters;
        return this;
    }

    public ExplorationBuilder setConsideredTriples(TripleFilter consideredTriples) {
        this.consideredTriples = consideredTriples;
        return this;
    }

    public ExplorationBuilder setNumberOfThreads(int numberOfThreads) {
        this.numberOfThreads = numberOfThreads;
        return this;
    }

    public ExplorationBuilder setSources(List<RDFInput> sources) {
        this.sources = sources;
        return this;
    }

    public ExplorationBuilder setOutputPath(Path outputPath) {
        this.outputPath = outputPath;
        return this;
    }

    public ExplorationBuilder setStringLiteralDictionarySectionType(EncodingMode stringLiteralDictionarySectionType) {
        this.stringLiteralDictionarySectionType = stringLiteralDictionarySectionType;
        return this;
    }

    public ExplorationBuilder setFailOnError(boolean failOnError) {
        this.failOnError = failOnError;
        return this;
    }

    public ExplorationBuilder setDisableDomainRangeEntailment(boolean disableDomainRangeEntailment) {
        this.disableDomainRangeEntailment = disableDomainRangeEntailment;
        return this;
    }

    public ExplorationBuilder setIriDictionarySectionType(EncodingMode iriDictionarySectionType) {
        this.iriDictionarySectionType = iriDictionarySectionType;
        return this;
    }

    public ExplorationBuilder setMemoryExhaustedHandler(Runnable memoryExhaustedHandler) {
        this.memoryExhaustedHandler = memoryExhaustedHandler;
        return this;
    }

    public AssertionThresholds getErrorCandidates() {
        return errorCandidates;
    }

    public ExplorationBuilder setErrorCandidates(AssertionThresholds errorCandidates) {
        this.errorCandidates = errorCandidates;
        return this;
    }

    public ProgressMode getConsoleLogMode() {
        return consoleLogMode;
    }

    public ExplorationBuilder setConsoleLogMode(ProgressMode consoleLogMode) {
        this.consoleLogMode = consoleLogMode;
        return this;
    }

    public Logger2 getLogger() {
        return logger;
    }

    public ExplorationBuilder setLogger(Logger2 logger) {
        this.logger = logger;
        return this;
    }

    /**
     * Each call constructs a new StoreBuilder from the current field values without resetting
     * them. Two calls with no setter in between therefore pass equal values and the same list
     * instances for sources and filters.
     */
    public StoreBuilder build() {
        // The arguments are positional and many share a type (booleans, EncodingMode, String), so
        // a swapped pair still compiles. Keep this order in line with the StoreBuilder
        // constructor.
        return new StoreBuilder(logger, sources, outputPath, passMode, numberOfThreads, validateParsedResources,
                consideredTriples, locale, disableSubClassOfEntailment, disableSubPropertyOfEntailment, disableDomainRangeEntailment, disableSymmetricPropertyAndInverseOfEntailment, stringLiteralDictionarySectionType, iriDictionarySectionType,
                failOnError, iriShorteningThresholdLength, applicationName,
                consoleLogMode, errorCandidates, deleteHelpers, filters, memoryExhaustedHandler, version, indexReificationTriples);
    }

    public ExplorationBuilder setIndexReificationTriples(boolean indexReificationTriples) {
        this.indexReificationTriples = indexReificationTriples;
        return this;
    }

    public boolean isDisableSymmetricPropertyAndInverseOfEntailment() {
        return disableSymmetricPropertyAndInverseOfEntailment;
    }

    public ExplorationBuilder setDisableSymmetricPropertyAndInverseOfEntailment(boolean disableSymmetricPropertyAndInverseOfEntailment) {
        this.disableSymmetricPropertyAndInverseOfEntailment = disableSymmetricPropertyAndInverseOfEntailment;
        return this;
    }

    public boolean isDisableSubClassOfEntailment() {
        return disableSubClassOfEntailment;
    }

    public ExplorationBuilder setDisableSubClassOfEntailment(boolean disableSubClassOfEntailment) {
        this.disableSubClassOfEntailment = disableSubClassOfEntailment;
        return this;
    }

    public boolean isDisableSubPropertyOfEntailment() {
        return disableSubPropertyOfEntailment;
    }

    public ExplorationBuilder setDisableSubPropertyOfEntailment(boolean disableSubPropertyOfEntailment) {
        this.disableSubPropertyOfEntailment = disableSubPropertyOfEntailment;
        return this;
    }

    public boolean isDeleteHelpers() {
        return deleteHelpers;
    }

    public ExplorationBuilder setDeleteHelpers(boolean deleteHelpers) {
        this.deleteHelpers = deleteHelpers;
        return this;
    }

    public int getIriShorteningThresholdLength() {
        return iriShorteningThresholdLength;
    }

    public ExplorationBuilder setIriShorteningThresholdLength(int iriShorteningThresholdLength) {
        this.iriShorteningThresholdLength = iriShorteningThresholdLength;
        return this;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public ExplorationBuilder setApplicationName(String applicationName) {
        this.applicationName = applicationName;
        return this;
    }
}
