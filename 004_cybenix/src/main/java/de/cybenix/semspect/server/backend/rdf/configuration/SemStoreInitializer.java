/*
 * Turns one configured SemStore database entry into a ready DatabaseContext by either building new
 * index files from RDF sources or loading existing ones from disk. getDatabase first validates and
 * parses the configured startup mode. getSemspectExploration then may redirect the indices
 * directory for managed installs and dispatches on that mode: GENERATE builds, LOAD loads, SMART
 * picks one based on whether the resolved indices directory exists, and CACHED reuses an in-memory
 * store. The generate and load paths verify the configuration and run the license check before
 * touching the store, and problems end in Util.exit or a FatalError.
 */
package de.cybenix.semspect.server.backend.rdf.configuration;

import com.esotericsoftware.kryo.KryoException;

import de.cybenix.build.PreprocessingStep;
import de.cybenix.rdf.TripleFilter;
import de.cybenix.semspect.server.backend.rdf.DatabaseContext;
import de.cybenix.semspect.server.backend.rdf.context.RdfDatabaseContext;
import de.cybenix.semspect.server.backend.rdf.configuration.verifier.SemStoreConfigurationVerifier;
import de.cybenix.semspect.server.backend.rdf.filter.StorePaths;
import de.cybenix.semspect.server.core.action.DefaultExceptionMapper;
import de.cybenix.semspect.server.core.context.SessionParameters;
import de.cybenix.semspect.server.core.error.ConfigurationException;
import de.cybenix.semspect.server.core.error.FatalError;
import de.cybenix.semspect.server.core.error.NamedValueException;
import de.cybenix.semspect.server.core.model.database.Status;
import de.cybenix.semspect.server.core.support.VersionInfo;
import de.cybenix.semspect.store.assertions.AssertionThresholds;
import de.cybenix.semspect.store.exploration.ExplorationBuilder;
import de.cybenix.semspect.store.exploration.ExplorationStore;
import de.cybenix.semspect.store.exploration.StoreBuilder;
import de.cybenix.semspect.store.report.errors.CheckedStoreException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.NotNull;
import org.springframework.context.ConfigurableApplicationContext;
import org.tinylog.Logger;

public class SemStoreInitializer
{
    /**
     * The only non-final field, null until initializeStartupType parses the configured string, so
     * getSemspectExploration, setManagedModeIndexDirectory and checkConfiguration depend on that
     * call having run first.
     */
    private StartupMode                mode;
    private final int                  configurationIndex;
    /**
     * Shared, mutable configuration object: setManagedModeIndexDirectory and
     * generateOrInitializeIndices overwrite its indices directory, and the later GENERATE, LOAD
     * and CACHED paths read the rewritten value.
     */
    private final SemStoreConfiguration semstoreConfiguration;
    private final AppConfigContext     appConfig;
    private final SemStoreGenerationConfig generationConfig;
    private final SemStoreInitializationConfig initializationConfig;
    private final SemStoreSmartModeConfig smartModeConfig;
    /**
     * Used by setManagedModeIndexDirectory to pick the index-N folder name, and passed on
     * unchanged to the DatabaseContext.
     */
    private final int dataVersion;
    private final SemStoreInitializerMode initializerMode;
    /**
     * Never null after create, which substitutes an empty HashMap; the same map object goes to the
     * DatabaseContext and is returned by getMetadata.
     */
    private final Map<String, Object> metadata;

    private SemStoreInitializer(
        int configurationIndex,
        AppConfigContext appConfig,
        int dataVersion,
        SemStoreInitializerMode initializerMode,
        Map<String, Object> metadata
    ) {
        this.configurationIndex = configurationIndex;
        this.semstoreConfiguration = appConfig.getSemStoreConfiguration();
        this.appConfig = appConfig;
        this.generationConfig = semstoreConfiguration.getGenerationConfig();
        this.initializationConfig = semstoreConfiguration.getInitializationConfig();
        this.smartModeConfig = semstoreConfiguration.getSmartConfig();
        this.dataVersion = dataVersion;
        this.initializerMode = initializerMode;
        this.metadata = metadata;
    }

    /**
     * The mode is MANAGED only when a base path is given and the configured indices directory lies
     * under it, compared element by element as Path.startsWith does: with base /srv/idx,
     * /srv/idx/db1 gives MANAGED while /srv/idx2 gives USER. A null base always yields USER.
     */
    public static SemStoreInitializer create(
        int configurationIndex,
        AppConfigContext appConfig,
        int dataVersion,
        @Nullable Path indexDirectoriesPath,
        @Nullable Map<String, Object> metadata
    ) {
        var initializerMode = indexDirectoriesPath != null && appConfig.getSemStoreConfiguration().getIndicesDirectory().startsWith(indexDirectoriesPath) ?
            SemStoreInitializerMode.MANAGED :
            SemStoreInitializerMode.USER;

        // Ensure that a metadata map exists
        if(metadata == null) {
            metadata = new HashMap<>();
        }

        return new SemStoreInitializer(configurationIndex, appConfig, dataVersion, initializerMode, metadata);
    }

    /**
     * The mode must be parsed before getSemspectExploration runs because that method switches on
     * it; the returned context's status is fixed at READY.
     */
    public DatabaseContext getDatabase(ConfigurableApplicationContext applicationContext) {
        initializeStartupType(applicationContext);

        if(semstoreConfiguration.getMode() == null) {
            Logger.info("No semspect.rdf.mode specified. Defaulting to: {}", StartupMode.SMART);
            this.mode = StartupMode.SMART;
        }

        return new DatabaseContext(
            getSemspectExploration(applicationContext),
            configurationIndex,
            appConfig,
            Status.READY,
            dataVersion,
            metadata
        );
    }

    /**
     * The directory is redirected before the switch, so in MANAGED mode the GENERATE and CACHED
     * branches read the managed index-N folder; LOAD is left on the configured directory, and
     * SMART overwrites it again with its own resolved path.
     */
    private ExplorationStore getSemspectExploration(ConfigurableApplicationContext applicationContext) {
        if(initializerMode == SemStoreInitializerMode.MANAGED) {
            setManagedModeIndexDirectory();
        }

        return switch(mode) {
            case GENERATE -> generateSemStoreIndicesBean(applicationContext);
            case LOAD -> initializeSemStoreFromExistingIndicesBean(applicationContext);
            case SMART -> generateOrInitializeIndices(applicationContext);
            case CACHED -> SemStoreTestInitializer.rdfExplorationFromInMemory(
                appConfig.getCoreConfig(),
                semstoreConfiguration.getIndicesDirectory(),
                generationConfig,
                applicationContext
            );
        };
    }

    /**
     * Validates the raw mode string in three steps (null, empty, not supported); each message
     * appends the end-user modes as lower-case names joined by commas.
     */
    private void initializeStartupType(ConfigurableApplicationContext applicationContext) {
        String msg = null;

        // Generate the list of starting types that are available to the user
        String startupMessage = "Available values: " + StartupMode.getModesForEndUser()
            .stream()
            .map(StartupMode::toString)
            .map(String::toLowerCase)
            .collect(Collectors.joining(", "));

        // Get the configured application startup mode
        String startupMode = semstoreConfiguration.getMode();

        if(startupMode == null) {
            msg = "Application startup mode cannot be null. " + startupMessage;
        }
        else if(startupMode.isEmpty()) {
            msg = "Application startup mode cannot be empty. " + startupMessage;
        }
        else if(!StartupMode.isSupportedStartupMode(startupMode)) {
            msg = "Provided startup mode is not supported. " + startupMessage;
        }

        if(msg != null) {
            // The error names the offending property with this entry's index, e.g.
            // semspect.rdf.databases[2].mode for the third database, and carries the rejected
            // value.
            String exceptionString = Util.formatException(new NamedValueException(msg, "semspect.rdf.databases[" + configurationIndex + "].mode", startupMode));
            Logger.error("Errors in specified application startup mode:\n\n{}", exceptionString);
            Util.exit(applicationContext, 1);
        }

        // If no errors occurred: initialize the start up mode
        this.mode = StartupMode.valueOf(startupMode.toUpperCase());
    }

    @SuppressWarnings("Duplicates")
    ExplorationStore generateSemStoreIndicesBean(ConfigurableApplicationContext applicationContext) {
        checkConfiguration(configurationIndex, mode, semstoreConfiguration, applicationContext);

        return generateSemStoreIndices(
            appConfig.getCoreConfig(),
            semstoreConfiguration.getIndicesDirectory(),
            generationConfig,
            applicationContext,
            this.initializerMode
        );
    }

    /**
     * Builds a fresh index from the configured RDF sources into outputDir and returns the opened
     * store. The license check runs before any parsing, and any exception raised inside the try is
     * logged and rethrown as FatalError.
     */
    public static ExplorationStore generateSemStoreIndices(
        CoreConfigurationRDF rdf,
        Path outputDir,
        SemStoreGenerationConfig generationConfig,
        ConfigurableApplicationContext applicationContext,
        SemStoreInitializerMode initializerMode
    ) {
        Logger.info("Creating rdf connection from rdffile");
        Logger.info("Will try to read specified rdf sources: {}", generationConfig.getRdfDataSources());

        // Null when error-candidate generation is disabled, in which case the builder receives
        // null thresholds.
        AssertionThresholds semSpectErrorCandidatesConfig = getErrorCandidateConfig(generationConfig);

        try {
            checkLicenses(applicationContext);

            // The triple filter is fixed here rather than taken from the configuration; a null
            // sorting language leaves the locale null, and the SKOS transformer is added as a
            // filter only when translateSKOSToRDFS is set. Runtime.halt stops the JVM at once
            // without shutdown hooks, so running out of memory while indexing ends the process
            // with status 1.
            ExplorationStore exploration = new ExplorationBuilder(generationConfig.computeRdfDataSourceObjects(), outputDir)
                .setConsideredTriples(TripleFilter.WITHOUT_RDF_RDFS_OWL_META_STATEMENTS)
                .setNumberOfThreads(generationConfig.getNumberOfThreads())
                .setLocale(generationConfig.getSortingLanguage() == null ? null : new Locale(generationConfig.getSortingLanguage()))
                .setPassMode(generationConfig.getParsingStrategy())
                .setValidateParsedResources(generationConfig.isValidateParsedResources())
                .setStringLiteralDictionarySectionType(generationConfig.getStringLiteralDictionarySectionType())
                .setConsoleLogMode(generationConfig.getConsoleLogMode())
                .setDisableDomainRangeEntailment(generationConfig.isDisableDomainRangeEntailment())
                .setDisableSubClassOfEntailment(generationConfig.isDisableSubClassOfEntailment())
                .setDisableSubPropertyOfEntailment(generationConfig.isDisableSubPropertyOfEntailment())
                .setDisableSymmetricPropertyAndInverseOfEntailment(generationConfig.isDisableSymmetricPropertyAndInverseOfEntailment())
                .setIriDictionarySectionType(generationConfig.getIriDictionarySectionType())
                .setIriShorteningThresholdLength(generationConfig.getIriShorteningThresholdLength())
                .setApplicationName(rdf.getAppNameOverride())
                .setIndexReificationTriples(generationConfig.isIndexReificationTriples())
                .setFilters(generationConfig.isTranslateSKOSToRDFS() ?
                    List.of(PreprocessingStep.SKOS_2_RDFS_TRANSFORMER) :
                    null
                )
                .setMemoryExhaustedHandler(() -> Runtime.getRuntime().halt(1))
                .setErrorCandidates(semSpectErrorCandidatesConfig)
                .setVersion("SemSpect-" + VersionInfo.getVersion())
                .build()
                .run();

            // With terminateAfterIndexing the store is closed before exiting with status 0, so the
            // index files written to disk are the only result of the run.
            if(generationConfig.isTerminateAfterIndexing()) {
                exploration.close();
                Logger.info("Terminating RDF SemSpect since 'terminateAfterIndexing' option was set to 'true'.");
                Util.exit(applicationContext, 0);
            }

            return exploration;
        } catch(Exception ex) {
            Logger.error(ex);
            Logger.error("Something went wrong while generating all SemStore indices for the provided RDF datasets.");

            throw new FatalError(ex);
        }
    }

    /**
     * Copies the three thresholds from the configuration into a new AssertionThresholds only when
     * generation is enabled; otherwise returns null.
     */
    @Nullable
    private static AssertionThresholds getErrorCandidateConfig(SemStoreGenerationConfig generationConfig) {
        AssertionThresholds semSpectErrorCandidatesConfig = null;

        if(generationConfig.getErrorCandidateGeneration().isEnabled()) {
            semSpectErrorCandidatesConfig = new AssertionThresholds();
            var errorCandidateGeneration = generationConfig.getErrorCandidateGeneration();

            semSpectErrorCandidatesConfig.setThresholdIfUsageHigherThenAssertionRequired(
                errorCandidateGeneration.getThresholdIfUsageHigherThenAssertionRequired()
            );

            semSpectErrorCandidatesConfig.setThresholdIfUsageLowerThenAssertionRedundant(
                errorCandidateGeneration.getThresholdIfUsageLowerThenAssertionRedundant()
            );

            semSpectErrorCandidatesConfig.setMinimumRequiredSampleSize(
                errorCandidateGeneration.getMinimumRequiredSampleSize()
            );
        }

        return semSpectErrorCandidatesConfig;
    }

    /**
     * Loads an existing index from indexDirectory with the configured thread count after the
     * license check. A missing path or a path that is not a directory raises
     * ConfigurationException, which the catch turns into logged hints and a FatalError.
     */
    public static ExplorationStore initializeSemStoreFromExistingIndices(
        Path indexDirectory,
        SemStoreInitializerMode initializerMode,
        SemStoreInitializationConfig initializationConfig,
        ConfigurableApplicationContext applicationContext
    ) {
        try {
            if(false) {
                throw new CheckedStoreException("");
            }

            checkLicenses(applicationContext);

            if (!Files.exists(indexDirectory)) {
                throw new ConfigurationException("Supplied rdf directory does not exist: " + indexDirectory.toAbsolutePath());
            } else if (!Files.isDirectory(indexDirectory)) {
                throw new ConfigurationException("Supplied rdf directory is not a directory: " + indexDirectory.toAbsolutePath());
            } else {
                return StoreBuilder.loadStoreWithBlockSize(indexDirectory, initializationConfig.getNumberOfThreads());
            }
        } catch(CheckedStoreException | ConfigurationException e) {
            Logger.error(e.getCause());

            // A KryoException as cause means the stored indices could not be deserialized, so a
            // dedicated hint about incompatible index files is logged.
            if (e.getCause() instanceof KryoException) {
                Logger.error("A serialization issue occurred. The version of the provided indices might be incompatible with your installed RDF SemSpect version.");
            } else {
                Logger.error("Something went wrong while initializing SemSpect. ");
            }

            Logger.error("Consider generating all SemStore indices anew for the respective RDF datasets ('--clean' flag in terminal application).");

            throw new FatalError(e);
        }
    }

    /**
     * Always verifies against LOAD and loads from the configured indices directory, which
     * setManagedModeIndexDirectory leaves untouched in LOAD mode.
     */
    @SuppressWarnings("Duplicates")
    ExplorationStore initializeSemStoreFromExistingIndicesBean(
        ConfigurableApplicationContext applicationContext
    ) {
        Logger.info("Creating rdf connection from rdfdump");
        checkConfiguration(configurationIndex, StartupMode.LOAD, semstoreConfiguration, applicationContext);
        return initializeSemStoreFromExistingIndices(
            semstoreConfiguration.getIndicesDirectory(),
            this.initializerMode,
            initializationConfig,
            applicationContext
        );
    }

    /**
     * Smart mode resolves both smart directories from the configured data sources, applies the
     * clean option, then loads the index if its directory exists and otherwise generates it.
     * Because deletion happens before the existence check, DATA or ALL always leads to a fresh
     * generation: ALL removes both directories and then takes the GENERATE branch, while NONE and
     * CONFIG keep an existing index and load it.
     */
    @SuppressWarnings("Duplicates")
    ExplorationStore generateOrInitializeIndices(ConfigurableApplicationContext applicationContext) {
        checkConfiguration(configurationIndex, StartupMode.SMART, semstoreConfiguration, applicationContext);

        Path indicesDirectory = getSmartModeIndicesDir(semstoreConfiguration);
        Path datasetsDirectory = getSmartModeConfigDir(semstoreConfiguration);
        SmartModeCleanOption cleanOption = smartModeConfig.getCleanOption();

        try {
            if(cleanOption == SmartModeCleanOption.DATA || cleanOption == SmartModeCleanOption.ALL) {
                FileUtils.deleteDirectory(indicesDirectory.toFile());
            }

            if(cleanOption == SmartModeCleanOption.CONFIG || cleanOption == SmartModeCleanOption.ALL) {
                FileUtils.deleteDirectory(datasetsDirectory.toFile());
            }
        } catch(IOException e) {
            // A failed deletion exits with status 1 instead of going on to load or generate.
            Logger.error(e);
            Util.exit(applicationContext, 1);
        }

        // Set the resolved path again
        semstoreConfiguration.setIndicesDirectory(indicesDirectory);

        if(Files.exists(indicesDirectory)) {
            // Each branch re-verifies against the mode it actually takes, so a SMART configuration
            // must also pass the LOAD or GENERATE checks for the chosen path.
            checkConfiguration(configurationIndex, StartupMode.LOAD, semstoreConfiguration, applicationContext);

            return initializeSemStoreFromExistingIndices(
                indicesDirectory,
                this.initializerMode,
                initializationConfig,
                applicationContext
            );
        }
        else {
            checkConfiguration(configurationIndex, StartupMode.GENERATE, semstoreConfiguration, applicationContext);

            return generateSemStoreIndices(
                appConfig.getCoreConfig(),
                indicesDirectory,
                generationConfig,
                applicationContext,
                this.initializerMode
            );
        }
    }

    /**
     * Resolves the dataset-configurations base directory through StorePaths together with the
     * computed data source list; getSmartModeIndicesDir does the same for the indexed-datasets
     * base, and generateOrInitializeIndices uses both.
     */
    @NotNull
    public static Path getSmartModeConfigDir(SemStoreConfiguration semstoreConfiguration) {
        return StorePaths.resolveStorePath(
            semstoreConfiguration.getSmart().getDatasetConfigurationsDirectory(),
            semstoreConfiguration.getGenerationConfig().computeRdfDataSourceObjects()
        );
    }

    @NotNull
    public static Path getSmartModeIndicesDir(SemStoreConfiguration semstoreConfiguration) {
        return StorePaths.resolveStorePath(
            semstoreConfiguration.getSmart().getIndexedDatasetsDirectory(),
            semstoreConfiguration.getGenerationConfig().computeRdfDataSourceObjects()
        );
    }

    /**
     * Builds a throwaway RdfDatabaseContext with three null arguments and asks it for database
     * info. Any exception is reported as a license error: it is mapped to an action exception when
     * the default mapper recognizes it, otherwise formatted as is, then logged before exiting with
     * status 1.
     */
    private static void checkLicenses(
        ConfigurableApplicationContext applicationContext
    ) {
        try {
            new RdfDatabaseContext(
                null,
                null,
                null,
                applicationContext
            ).getDatabaseInfo(SessionParameters.create());
        } catch(Exception ex) {
            String exceptionString = DefaultExceptionMapper.createDefault()
                .toActionException(ex)
                .map(Util::formatException)
                .orElseGet(() -> Util.formatException(ex));

            Logger.error("Errors in semspect license\n\n{}", exceptionString);
            Util.exit(applicationContext, 1);
        }
    }

    /**
     * This method verifies the semstore configurations that were supplied by the user in advance to avoid unexpected crashes in high complex sequencially
     * executed operations such as those called before the corresponding beans are actually creates.
     */
    void checkConfiguration(
        int configurationIndex,
        StartupMode modeToCheck,
        SemStoreConfiguration semstoreConfiguration,
        ConfigurableApplicationContext applicationContext
    ) {
        // The verifier gets both the mode parsed from configuration and the mode being checked;
        // these differ in SMART, where SMART and then LOAD or GENERATE checks all run. The last
        // argument to Util.checkConfiguration is true exactly in USER mode.
        var verifier = new SemStoreConfigurationVerifier(
            configurationIndex,
            mode,
            modeToCheck,
            semstoreConfiguration
        );

        Util.checkConfiguration(applicationContext, verifier, initializerMode == SemStoreInitializerMode.USER);
    }

    /**
     * LOAD keeps the configured directory. Version 0 appends index-0 to the configured directory;
     * any other version replaces the last path element with index-(version mod 2), so with
     * /home/user/index/index-0 configured, version 1 gives /home/user/index/index-1 and version 2
     * gives /home/user/index/index-0. The result is stored back as an absolute path.
     */
    private void setManagedModeIndexDirectory() {
        if(mode == StartupMode.LOAD) {
            return;
        }

        Path indexDirectory = null;

        if(dataVersion == 0) {
            indexDirectory = semstoreConfiguration.getIndicesDirectory().resolve("index-" + dataVersion);
        }
        else {
            /* Example: /home/user/index/index-0 */
            indexDirectory = semstoreConfiguration.getIndicesDirectory()
                .getParent() // /home/user/index
                .resolve("index-" + dataVersion % 2);
        }

        Logger.debug("Indices directory for dataVersion {} set to: {}", dataVersion, indexDirectory);
        semstoreConfiguration.setIndicesDirectory(indexDirectory.toAbsolutePath());
    }

    /**
     * Null until getDatabase has parsed the mode.
     */
    public StartupMode getStartupMode() {
        return mode;
    }

    public Map<String, Object> getMetadata() {
        return metadata;
    }
}
