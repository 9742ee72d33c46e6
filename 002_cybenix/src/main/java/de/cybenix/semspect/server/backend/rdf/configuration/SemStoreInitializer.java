/*
 * Builds the SemSpectExploration Spring bean at startup, choosing how from the semspect.rdf.mode
 * property. It can generate indices from RDF sources, open indices already on disk, pick one of
 * these per dataset in smart mode, or reuse an in-memory instance in cached mode. The bean method
 * first parses the mode into the mode field. It then routes to a path that verifies the
 * configuration, fills in default config-path system properties, checks the license, and builds or
 * opens the store. Failures in mode parsing, configuration checks, license checks and store
 * building are logged with a formatted reason, and then the process is ended through Spring's exit
 * handling.
 */
package de.cybenix.semspect.server.backend.rdf.configuration;

import de.cybenix.rdf.transform.RdfTransformerOption;
import de.cybenix.rdf.statements.filter.MetaStatementOption;
import de.cybenix.semspect.server.backend.rdf.configuration.verifier.SemStoreConfigurationVerifier;
import de.cybenix.semspect.server.backend.rdf.context.RdfRepository;
import de.cybenix.semspect.server.backend.rdf.store.StoreLayout;
import de.cybenix.semspect.server.core.action.ExceptionHandlers;
import de.cybenix.semspect.server.core.exceptions.ConfigErrors;
import de.cybenix.semspect.server.core.exceptions.ConfigException;
import de.cybenix.semspect.server.core.exceptions.ConfigurationException;
import de.cybenix.semspect.server.core.exceptions.PropertyException;
import de.cybenix.semspect.server.core.exceptions.SemStoreException;
import de.cybenix.semspect.server.core.instance.ParameterStore;
import de.cybenix.semspect.store.exploration.SemSpectExploration;
import de.cybenix.semspect.store.exploration.StoreGenerator;
import de.cybenix.semspect.store.exploration.StoreGeneratorBuilder;
import de.cybenix.semspect.store.persistence.ExplorationStore;
import de.cybenix.semspect.store.persistence.errors.ExplorationException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.tinylog.Logger;

/**
 * Initializes the SemStore
 */
@Configuration
public class SemStoreInitializer {

    /**
     * Spring injects these four configuration beans before the bean method runs, while the static
     * helpers receive what they need as arguments.
     */
    @Autowired
    private SemStoreConfiguration config;
    @Autowired
    private SemStoreGenerationConfig generationConfig;
    @Autowired
    private SemStoreInitializationConfig initializationConfig;
    @Autowired
    private SemStoreSmartModeConfig smartModeConfig;
    /**
     * Holds the parsed startup mode. It is set by initializeStartupType and read by the switch and
     * by generateSemStoreIndicesBean's verification.
     */
    private StartupMode mode;

    @Bean
    SemSpectExploration getSemSpectExploration(@Autowired ConfigurableApplicationContext context) {
        // Must run first, because it fills the mode field the switch reads and stops the
        // application on a missing or unknown mode.
        initializeStartupType(context);
        if(config.getMode() == null) {
            Logger.info("No semspect.rdf.mode specified. Defaulting to: {}", StartupMode.SMART);
            mode = StartupMode.SMART;
        }
        // Bean generation strategy now depends on mode
        return switch (mode) {
            case GENERATE -> generateSemStoreIndicesBean(context);
            case LOAD -> initializeSemStoreFromExistingIndicesBean(context);
            case SMART -> generateOrInitializeIndices(context);
            // CACHED generates once per indices directory and returns the same instance on later
            // calls in this JVM, after its users are cleared.
            case CACHED -> SemStoreTestInitializer.rdfExplorationFromInMemory(config.getIndicesDirectoryAsPath(), generationConfig, context);
            default -> throw new ConfigurationException(mode);
        };
    }

    /**
     * Validates the raw property and converts it case-insensitively to a StartupMode. For example,
     * "Smart" passes isSupportedStartupMode and becomes SMART, while "" gets the empty-mode
     * message and "fast" gets the unsupported one; both of those end the process with code 1.
     */
    private void initializeStartupType(ConfigurableApplicationContext context) {
        String errorMessage = null;
        String availableValues = "Available values: generate, load, smart";
        String mode = config.getMode();
        if(mode == null) {
            errorMessage = "Application startup mode cannot be null. " + availableValues;
        } else if(mode.isEmpty()) {
            errorMessage = "Application startup mode cannot be empty. " + availableValues;
        } else if (!StartupMode.isSupportedStartupMode(mode)) {
            errorMessage = "Provided startup mode is not supported. " + availableValues;
        }
        if(errorMessage != null) {
            // Wrapping the message in a PropertyException makes formatException print the property
            // name and the offending value above the reason.
            String message = formatException(new PropertyException(errorMessage, "semspect.rdf.mode", mode));
            Logger.error("Errors in specified application startup mode:\n\n{}", message);
            // exit does not return normally, so the valueOf below only ever sees a supported,
            // non-null mode.
            exit(context, 1);
        }
        this.mode = StartupMode.valueOf(mode.toUpperCase());
    }

    /**
     * Verifies the configuration against the parsed mode, then generates indices into the
     * configured indices directory.
     */
    SemSpectExploration generateSemStoreIndicesBean(@Autowired ConfigurableApplicationContext context) {
        checkConfiguration(mode, config, context);
        return generateSemStoreIndices(config.getIndicesDirectoryAsPath(), generationConfig, context);
    }

    /**
     * Generates and serializes all indices of the provided RDF data source
     * @param rdfOutputDirectory The directory where all indices of the provided dataset will be stored
     * @param config The config used for generating the indices
     * @param context The {@link ConfigurableApplicationContext} of this SemSpect server
     * @return A {@link SemSpectExploration} instance for the provided data source
     */
    public static SemSpectExploration generateSemStoreIndices(Path rdfOutputDirectory, SemStoreGenerationConfig config, ConfigurableApplicationContext context) {
        Logger.info("Creating rdf connection from rdffile");
        Logger.info("Will try to read specified rdf sources: {}", config.getRdfDataSources());
        try {
            // Runs before building, so the config-path properties point under the indices
            // directory unless they were already set as system properties.
            setDefaultConfigPathsRelativeToIndicesIfUndefined(rdfOutputDirectory);
            checkLicenses(context);
            // The builder takes the data sources and the output directory, applies each generation
            // option, and generate() writes the indices and returns the exploration. When no
            // sorting language is set, the locale passed is null, and when SKOS translation is
            // off, the transformers passed are null. A fatal error during generation halts the JVM
            // with code 1 at once, skipping shutdown hooks.
            SemSpectExploration rdfExpl =
                    new StoreGeneratorBuilder(config.getRDFDataSourceObjects(), rdfOutputDirectory)
                            .metaStatementOption(MetaStatementOption.WITHOUT_RDF_RDFS_OWL_META_STATEMENTS)
                            .numberOfThreads(config.getNumberOfThreads())
                            .sortingLocale(config.getSortingLanguage() == null ? null : new Locale(config.getSortingLanguage()))
                            .parsingStrategy(config.getParsingStrategy())
                            .validateParsedResources(config.isValidateParsedResources())
                            .stringLiteralDictionarySectionType(config.getStringLiteralDictionarySectionType())
                            .disableRDFSDomainRangeEntailment(config.isDisableRDFSDomainRangeEntailment())
                            .iriDictionarySectionType(config.getIriDictionarySectionType())
                            .transformers(config.isTranslateSKOSToRDFS() ? List.of(RdfTransformerOption.SKOS_2_RDFS_TRANSFORMER) : null)
                            .onFatalError(() -> Runtime.getRuntime().halt(1))
                            .build().generate();

            // An index-only run terminates the exploration and ends the process with code 0
            // instead of serving it.
            if(config.isTerminateAfterIndexing()) {
                rdfExpl.terminate();
                Logger.info("Terminating RDF SemSpect since 'terminateAfterIndexing' option was set to 'true'.");
                exit(context, 0);
            }
            return rdfExpl;
        } catch (Exception e) {
            Logger.error(e);
            Logger.error("Something went wrong while generating all SemStore indices for the provided RDF datasets.");
            exit(context, 1);
            // Never reached once exit has stopped the JVM; the throw gives the compiler a way out
            // of the catch so no return is needed here.
            throw new SemStoreException(e);
        }
    }

    /**
     * Initializes the SemStore, given all indices for the respective dataset have been previously generated.
     * @param rdfOutputDirectory The directory where all indices of the provided dataset are stored
     * @param config The config used for loading the indices
     * @param context The {@link ConfigurableApplicationContext} of this SemSpect server
     * @return A {@link SemSpectExploration} instance for the provided data source
     */
    public static SemSpectExploration initializeSemStoreFromExistingIndices(Path rdfOutputDirectory, SemStoreInitializationConfig config, ConfigurableApplicationContext context) {
        try {
            // Lets the checked ExplorationException be caught below
            //noinspection ConstantConditions,ConstantValue
            if (false)
                throw (ExplorationException) null;
            setDefaultConfigPathsRelativeToIndicesIfUndefined(rdfOutputDirectory);
            checkLicenses(context);
            // A missing path and a path that is not a directory get different messages, and both
            // are raised as ConfigException.
            if(!Files.exists(rdfOutputDirectory)) {
                //Check if rdf directory exists
                throw new ConfigException("Supplied rdf directory does not exist: " + rdfOutputDirectory.toAbsolutePath());
            }
            if(!Files.isDirectory(rdfOutputDirectory)) {
                throw new ConfigException("Supplied rdf directory is not a directory: " + rdfOutputDirectory.toAbsolutePath());
            }
            // Opens the serialized indices with the configured thread count. An
            // ExplorationException from here is logged by its cause and ends the process with code
            // 1.
            return StoreGenerator.openStoreWithThreads(rdfOutputDirectory, config.getNumberOfThreads());

        } catch (ExplorationException e) {
            Logger.error(e.getCause());
            Logger.error("Something went wrong while initializing SemSpect. Consider generating all SemStore indices anew for the respective RDF datasets.");
            exit(context, 1);
            throw new SemStoreException(e);
        }
    }

    /**
     * Default config files live in ExplorationStore's config directory inside the indices
     * directory.
     */
    private static void setDefaultConfigPathsRelativeToIndicesIfUndefined(Path rdfOutputDirectory) {
        setDefaultConfigPathsIfUndefined(ExplorationStore.configDir(rdfOutputDirectory));
    }

    /**
     * Each of the three properties is set only if it is absent, so a -D value given at launch, or
     * a value set by an earlier call, wins. In smart mode this method first runs with the
     * per-dataset configuration directory, so the later call from the generate or load path leaves
     * those values unchanged.
     */
    private static void setDefaultConfigPathsIfUndefined(Path configDir) {
        setJVMParamIfUndefined("de.cybenix.semspect.server.data.path",
                StoreLayout.serverDataDir(configDir).toString());
        setJVMParamIfUndefined("de.cybenix.semspect.server.configuration.facets.path",
                StoreLayout.facetsFile(configDir).toString());
        setJVMParamIfUndefined("de.cybenix.semspect.server.configuration.dossier.path",
                StoreLayout.dossierFile(configDir).toString());
    }

    /**
     * Load mode verifies against LOAD, then opens the configured indices directory using the
     * initialization settings.
     */
    SemSpectExploration initializeSemStoreFromExistingIndicesBean(@Autowired ConfigurableApplicationContext context) {
        Logger.info("Creating rdf connection from rdfdump");
        checkConfiguration(StartupMode.LOAD, config, context);
        return initializeSemStoreFromExistingIndices(config.getIndicesDirectoryAsPath(), initializationConfig, context);
    }

    /**
     * Generates or initializes a given RDF dataset, depending on if its indices were previously serialized or not.
     * Indices and custom configurations are kept in per-dataset directories, so results from previous runs are reused.
     * @param context The {@link ConfigurableApplicationContext} of the SemSpect server
     * @return A fully instanciated {@link SemSpectExploration} object backed by the dataset's indices directory
     */
    @SneakyThrows
    SemSpectExploration generateOrInitializeIndices(@Autowired ConfigurableApplicationContext context) {
        // Verified as SMART first, and verified again as LOAD or GENERATE once the branch is known
        // and the indices directory has been rewritten.
        checkConfiguration(StartupMode.SMART, config, context);
        // Smart mode allochates persistant storage for the generated indices
        Path currentIndices = StoreLayout.storeDirectoryFor(
                smartModeConfig.getIndexedDatasetsDirectoryAsPath(),
                generationConfig.getRDFDataSourceObjects()
        );
        // Smart mode will also persist custom configurations
        Path customConfiguration = StoreLayout.storeDirectoryFor(
                smartModeConfig.getDatasetConfigurationsDirectoryAsPath(),
                generationConfig.getRDFDataSourceObjects()
        );
        // DATA removes the stored indices, which forces the generate branch below. CONFIG removes
        // the saved custom configuration, ALL removes both, and NONE keeps everything.
        SmartModeCleanOption cleanOption = smartModeConfig.getCleanOption();
        if(cleanOption == SmartModeCleanOption.DATA || cleanOption == SmartModeCleanOption.ALL) {
            FileUtils.deleteDirectory(currentIndices.toFile());
        }
        if(cleanOption == SmartModeCleanOption.CONFIG || cleanOption == SmartModeCleanOption.ALL) {
            FileUtils.deleteDirectory(customConfiguration.toFile());
        }
        // Points the shared config at the per-dataset directory, so the following verification and
        // any later reader of config see that directory.
        config.setIndicesDirectory(currentIndices.toString());
        // Running this before generate or load makes the custom configuration directory, not the
        // indices' config directory, the default for the three config-path properties.
        setDefaultConfigPathsIfUndefined(customConfiguration);
        // If the data is already present, it is reloaded
        if(Files.exists(currentIndices)) {
            checkConfiguration(StartupMode.LOAD, config, context);
            return initializeSemStoreFromExistingIndices(currentIndices, initializationConfig, context);
        } else {
            checkConfiguration(StartupMode.GENERATE, config, context);
            return generateSemStoreIndices(currentIndices, generationConfig, context);
        }
    }

    /**
     * Uses get rather than getProperty, so only a key actually present in the system properties
     * table counts as defined.
     */
    private static void setJVMParamIfUndefined(String property, String value) {
        Properties p = System.getProperties();
        if(p.get(property) == null) p.setProperty(property, value);
    }

    /**
     * Runs the repository license check. Any exception is first passed to the shared
     * ExceptionHandlers; the mapped exception is formatted if one is returned, otherwise the
     * original is, and the process then exits with code 1.
     */
    private static void checkLicenses(ConfigurableApplicationContext context) {
        try {
            new RdfRepository(null).checkLicense(ParameterStore.create().put(ParameterStore.licenseKey, ""));
        } catch (Exception e) {
            String licenseError = ExceptionHandlers.getInstance().handle(e).map(SemStoreInitializer::formatException)
                    .orElseGet(() -> formatException(e));
            Logger.error("Errors in semspect license\n\n{}", licenseError);
            exit(context, 1);
        }
    }

    /**
     * The verifier reports all problems together as ConfigErrors, which are printed as one block
     * each, separated by blank lines, while any other exception is printed alone. Both cases end
     * the process with code 1, so a normal return means the configuration passed.
     */
    private static void checkConfiguration(StartupMode mode, SemStoreConfiguration config, ConfigurableApplicationContext context) {
        try {
            new SemStoreConfigurationVerifier(mode, config).verify();
        } catch (ConfigErrors errors) {
            String errorMessage = errors.getErrors().stream().map(SemStoreInitializer::formatException).collect(Collectors.joining("\n\n"));
            Logger.error("Errors in configuration\n\n{}", errorMessage);
            exit(context, 1);
        } catch (Exception e) {
            Logger.error("Error in configuration\n\n{}", formatException(e));
            formatException(e);
            exit(context, 1);
        }
    }

    /**
     * Builds the indented reason block used in the error logs. For example, a PropertyException
     * for semspect.rdf.mode with value fast gives "  Property: semspect.rdf.mode", "  Value: fast"
     * and "  Reason: ..." on three lines, while other exceptions give only the Reason line.
     */
    private static String formatException(Exception e) {
        StringBuilder builder = new StringBuilder();
        if(e instanceof PropertyException) {
            PropertyException propertyException = (PropertyException) e;
            builder.append("  Property: ").append(propertyException.getProperty()).append("\n");
            builder.append("  Value: ").append(propertyException.getValue()).append("\n");
        }
        builder.append("  Reason: ").append(e.getMessage());
        return builder.toString();
    }

    /**
     * SpringApplication.exit closes the context and returns the exit code, here the one supplied,
     * which System.exit then uses to stop the JVM. Callers rely on this method never returning
     * normally.
     */
    private static void exit(ConfigurableApplicationContext context, int exitCode) {
        System.exit(SpringApplication.exit(context, () -> exitCode));
    }
}
