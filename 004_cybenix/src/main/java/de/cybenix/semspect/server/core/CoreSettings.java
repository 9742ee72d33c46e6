/*
 * Central static settings: file and directory locations, worker counts and flags are fixed once,
 * when the class is first initialized. Each is read from a JVM system property and otherwise
 * defaulted. Paths given as properties are resolved against the directory the class was loaded
 * from, while defaults join that directory with a fixed file name. The static block runs the
 * resolvers in an order where the config directory follows the config file it is derived from.
 * Invalid values throw there, so the class fails to initialize and later use raises
 * NoClassDefFoundError. dataFile builds concrete files in the data directory and creates them on
 * demand.
 */
package de.cybenix.semspect.server.core;

import de.cybenix.semspect.server.core.error.ConfigurationException;
import de.cybenix.semspect.server.core.error.DataAccessException;
import de.cybenix.semspect.server.core.error.ResourceNotFoundException;
import de.cybenix.semspect.server.core.model.BackendType;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.support.Resources;
import de.cybenix.utils.FileUtils2;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import org.tinylog.Logger;

public class CoreSettings {
    private static final String DEFAULTS_PROPERTIES_FILE_NAME = "semspect_defaults.properties";

    public static final long LEGACY_FORMAT_VERSION = 0;

    /**
     * The supported range from MIN_SUPPORTED_VERSION to MAX_SUPPORTED_VERSION spans only version
     * 2, the same as CURRENT_FORMAT_VERSION.
     */
    public static final long CURRENT_FORMAT_VERSION = 2;
    public static final long MIN_SUPPORTED_VERSION = 2;
    public static final long MAX_SUPPORTED_VERSION = 2;

    /**
     * Immutable map with two entries; a backend type without an entry gets null from get.
     */
    public static final Map<BackendType, String> TRANSLATION_FILE_NAMES = Map.of(
        BackendType.RDF,
        "semspect_translations_rdf",
        BackendType.NEO4J,
        "semspect_translations_neo4j"
    );

    public static final String DATA_PATH_PROPERTY = "de.cybenix.semspect.server.data.path";
    public static final String DEFAULT_DATA_DIRECTORY_NAME = "semspect_data";
    /**
     * Like the other lowercase finals here, this is set exactly once in the static block below,
     * from a system property or its default.
     */
    public static final String dataDirectoryPath;

    public static final String CONFIG_PATH_PROPERTY = "de.cybenix.semspect.server.configuration.path";
    public static final String DEFAULT_CONFIG_FILE_NAME = "semspect_config.yaml";
    public static final String configFilePath;

    public static final String FACETS_PATH_PROPERTY = "de.cybenix.semspect.server.configuration.facets.path";
    public static final String DEFAULT_FACETS_FILE_NAME = "semspect_facets.yaml";
    public static final String facetsConfigFilePath;

    public static final String DOSSIER_PATH_PROPERTY = "de.cybenix.semspect.server.configuration.dossier.path";
    public static final String DEFAULT_DOSSIER_CONFIG_FILE_NAME = "semspect_dossier_configuration.yaml";
    public static final String dossierConfigFilePath;

    public static final String CATEGORY_PATH_PROPERTY = "de.cybenix.semspect.server.configuration.category.path";
    public static final String DEFAULT_CATEGORY_CONFIG_FILE_NAME = "semspect_category_configuration.yaml";
    public static final String categoryConfigFilePath;

    public static final String configDirectoryPath;
    public static final String LICENSE_FILE_NAME = "semspect.lic";

    public static final String THREADS_PROPERTY = "de.cybenix.semspect.server.init.threads";
    public static final int initThreads;

    public static final String BATCH_SIZE_PROPERTY = "de.cybenix.semspect.server.init.batch_size";
    public static final int initBatchSize;

    public static final String THIRD_PARTY_LICENSES_FILE = "semspect_third-party/THIRD-PARTY.txt";

    public static final String GENERATED_ID_KEY = "gen_id";
    public static final String DEBUG_PROPERTY = "de.cybenix.semspect.debug";
    public static final boolean debugEnabled;
    public static final String LOG_ERRORS_PROPERTY = "de.cybenix.semspect.log_errors";
    /**
     * When set, the plug-in logs each error before mapping it to a response.
     */
    public static final boolean logErrorsEnabled;

    // e.g. 2023-06-20T18:19:18.064+02:00
    public static final java.time.format.DateTimeFormatter TIMESTAMP_FORMAT =
        java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    public static final String UTC_SUFFIX = "Z";
    /**
     * ZoneId.of with Z yields the fixed UTC offset.
     */
    public static final java.time.ZoneId UTC_ZONE =
        java.time.ZoneId.of(UTC_SUFFIX);
    /**
     * Regex with a negative lookahead that matches any non-empty string except exactly the
     * object-id identifier; e.g. were the identifier id, then id fails and ids matches.
     */
    public static String notDefaultIdPattern = "^(?!" + DossierProperty.OBJECT_ID.getIdentifier().asString() + "$).+";
    /**
     * Wraps the same identifier in \Q and \E so any regex metacharacters in it match literally.
     */
    public static String quotedDefaultIdPattern = "\\Q" + DossierProperty.OBJECT_ID.getIdentifier().asString() + "\\E";
    /**
     * Time in milliseconds at which this class was loaded.
     */
    public static final long startTimeMillis = System.currentTimeMillis();
    /**
     * 480 minutes is eight hours.
     */
    public static final int DEFAULT_TIMEOUT_MINUTES = 480;
    public static final String CMEM_KEY = "cmem";
    public static final String RELATION_PREFIX = "REL::";


    static {
        // Static initializers run in textual order, so the fields above, startTimeMillis included,
        // are already set when this block starts.
        dataDirectoryPath = resolveDataDirectory().toString();
        configFilePath = resolveConfigFile().toString();
        facetsConfigFilePath = resolveFacetsConfigFile().toString();
        dossierConfigFilePath = resolveDossierConfigFile().toString();
        categoryConfigFilePath = resolveCategoryConfigFile().toString();
        // Must follow configFilePath, since resolveConfigDirectory reads that field; moved
        // earlier, it would see null and fail.
        configDirectoryPath = resolveConfigDirectory().toString();
        // Defaults to the number of available processors; readIntSetting only rejects
        // non-integers, so the range checks follow below.
        initThreads = readIntSetting(THREADS_PROPERTY, Runtime.getRuntime().availableProcessors());
        initBatchSize = readIntSetting(
            BATCH_SIZE_PROPERTY,
            10000
        );
        // Zero or negative values abort class initialization with ConfigurationException, e.g. the
        // threads property set to 0.
        if (initThreads < 1) {
            throw new ConfigurationException(
                String.format("The JVM parameter %s must be a positive integer", THREADS_PROPERTY)
            );
        }

        if (initBatchSize < 1) {
            throw new ConfigurationException(
                String.format("The JVM parameter %s must be a positive integer", BATCH_SIZE_PROPERTY)
            );
        }
        // Precedence is system property, then the defaults properties resource, then false.
        // Boolean.parseBoolean turns any text other than true, in any case, into false. The null
        // description keeps this lookup out of the info log.
        debugEnabled = resolveSetting(
            DEBUG_PROPERTY,
            () -> loadDefaultSetting(DEBUG_PROPERTY, () -> false, Boolean::parseBoolean),
            null,
            Boolean::parseBoolean
        );
        // Same precedence and parsing as debugEnabled.
        logErrorsEnabled = resolveSetting(
            LOG_ERRORS_PROPERTY,
            () -> loadDefaultSetting(LOG_ERRORS_PROPERTY, () -> false, Boolean::parseBoolean),
            null,
            Boolean::parseBoolean
        );
    }

    public static String getTreesJsonPath() {
        // Goes through dataFile, so asking for this path creates an empty trees.json if none
        // exists; the two getters below behave the same.
        return dataFile("trees.json").toAbsolutePath().toString();
    }

    public static String getTreesFolderJsonPath() {
        return dataFile("trees_folders.json").toAbsolutePath().toString();
    }

    public static String getPathsJsonPath() {
        return dataFile("paths.json").toAbsolutePath().toString();
    }

    /**
     * @return original path with a backup extension.
     */
    public static java.nio.file.Path backupPath(final java.nio.file.Path path) {
        // e.g. /data/trees.json becomes /data/trees.json.backup in the same folder.
        return path.resolveSibling(path.getFileName().toString() + ".backup");
    }

    /**
     * Creates file in data directory if missing and returns path.
     *
     * @param name File name incl. extension.
     * @return The path of the file.
     * @throws ConfigurationException if the data directory or the file is invalid.
     */
    public static java.nio.file.Path dataFile(final String name) {
        try {
            // Paths.get may throw InvalidPathException for malformed input; the outer catch turns
            // it into a ConfigurationException naming the bad value.
            java.nio.file.Path dataDir = Paths.get(dataDirectoryPath);
            if (!Files.exists(dataDir)) {
                try {
                    // Also creates any missing parent folders.
                    Files.createDirectories(dataDir);
                } catch (IOException e) {
                    throw new ConfigurationException(
                        String.format(
                            "Was not able to create data directory (JVM-parameter '%s'): %s",
                            DATA_PATH_PROPERTY,
                            dataDir
                        )
                    );
                }
            }
            // Also reached when the path exists but is a regular file.
            if (!Files.isDirectory(dataDir)) {
                throw new ConfigurationException(
                    String.format(
                        "Provided data directory (JVM-parameter '%s') is not a directory: %s",
                        DATA_PATH_PROPERTY,
                        dataDir
                    )
                );
            }
            // The name is resolved relative to the data directory; an absolute name would replace
            // it entirely, per Path.resolve.
            java.nio.file.Path file = dataDir.resolve(name).toAbsolutePath();
            if (!Files.exists(file)) {
                try {
                    Files.createFile(file);
                } catch (IOException e) {
                    throw new ConfigurationException(
                        String.format(
                            "Could not create file in data directory (JVM-parameter '%s'): %s",

                            DATA_PATH_PROPERTY,
                            file
                        )
                    );
                }
            }
            // Both checks run on every call, so an existing file whose permissions deny access is
            // reported rather than returned.
            if (!Files.isReadable(file)) {
                throw new ConfigurationException(
                    String.format("File is not readable: %s", file)
                );
            }
            if (!Files.isWritable(file)) {
                throw new ConfigurationException(
                    String.format("File is not writable: %s", file)
                );
            }
            return file;
        } catch (InvalidPathException e) {
            throw new ConfigurationException(
                String.format(
                    "Invalid data directory (JVM-parameter '%s'): %s",
                    DATA_PATH_PROPERTY,
                    e.getInput()
                )
            );
        }
    }

    static java.nio.file.Path resolveDataDirectory() {
        return resolvePath(
            DATA_PATH_PROPERTY,
            () ->
                applicationDirectory().toAbsolutePath().resolve(DEFAULT_DATA_DIRECTORY_NAME),
            "data directory"
        );
    }

    public static java.nio.file.Path resolveConfigFile() {
        return resolvePath(
            CONFIG_PATH_PROPERTY,
            () ->
                applicationDirectory().toAbsolutePath().resolve(DEFAULT_CONFIG_FILE_NAME),
            "config file"
        );
    }

    public static java.nio.file.Path resolveFacetsConfigFile() {
        return resolvePath(
            FACETS_PATH_PROPERTY,
            () ->
                applicationDirectory().toAbsolutePath().resolve(DEFAULT_FACETS_FILE_NAME),
            "facet config file"
        );
    }

    public static java.nio.file.Path resolveDossierConfigFile() {
        return resolvePath(
            DOSSIER_PATH_PROPERTY,
            () ->
                applicationDirectory().toAbsolutePath().resolve(DEFAULT_DOSSIER_CONFIG_FILE_NAME),
            "dossier config file"
        );
    }

    public static java.nio.file.Path resolveCategoryConfigFile() {
        return resolvePath(
            CATEGORY_PATH_PROPERTY,
            () ->
                applicationDirectory().toAbsolutePath().resolve(DEFAULT_CATEGORY_CONFIG_FILE_NAME),
            "category config file"
        );
    }

    public static java.nio.file.Path resolveConfigDirectory() {
        // configFilePath is absolute, so a null parent happens only when it is a filesystem root.
        java.nio.file.Path parent = Paths.get(configFilePath).getParent();
        if (parent == null) {
            throw new DataAccessException(
                "Parent directory of config file not found"
            );
        }
        return parent.toAbsolutePath();
    }

    /**
     * A property value is resolved against the application directory: a relative value such as
     * conf/x.yaml becomes <app dir>/conf/x.yaml, while an absolute value is kept as given, since
     * Path.resolve returns an absolute argument unchanged.
     */
    static java.nio.file.Path resolvePath(
        final String propertyName,
        final Supplier<java.nio.file.Path> defaultResolver,
        final @Nullable String pathDescription
    ) {
        return resolveSetting(
            propertyName,
            defaultResolver,
            pathDescription,
            (s) -> applicationDirectory().resolve(s).toAbsolutePath()
        );
    }

    static <T> T resolveSetting(
        final String propertyName,
        final Supplier<T> defaultResolver,
        final @Nullable String propertyDescription,
        final Function<String, T> customResolver
    ) {
        final Optional<String> optParam = Optional.ofNullable(System.getProperty(propertyName));
        final T result;
        if (optParam.isPresent()) {
            // customResolver runs only when the property is set and defaultResolver only when it
            // is not, so a default that touches the filesystem is never evaluated needlessly.
            result = customResolver.apply(optParam.get());
            // A null description suppresses both info messages.
            if (propertyDescription != null) {
                Logger.info(
                    "system property '{}' was set to '{}'. Using '{}' as {}",
                    propertyName,
                    optParam.get(),
                    result,
                    propertyDescription
                );
            }
        } else {
            result = defaultResolver.get();
            if (propertyDescription != null) {
                Logger.info(
                    "system property '{}' was not set. Using default '{}' as {}",
                    propertyName,
                    result,
                    propertyDescription
                );
            }
        }
        return result;
    }

    static java.nio.file.Path applicationDirectory() {
        return FileUtils2.getLocationDirectory(CoreSettings.class);
    }

    static int readIntSetting(
        final String parameterName,
        final int defaultValue
    ) {
        var source = System.getProperty(parameterName);
        if (source == null) {
            return defaultValue;
        }
        try {
            // Integer.parseInt does not trim, so a value with a space or a decimal point throws
            // ConfigurationException; negatives parse and are left to the caller's range check.
            return Integer.parseInt(source);
        } catch (final NumberFormatException ex) {
            throw new ConfigurationException(
                "The jvm parameter " + parameterName
                    + " must be an integer. Value "
                    + source
            );
        }
    }

    static Path getDefaultLicensePath() {
        // Points at semspect.lic inside the folder holding the config file.
        return Paths.get(CoreSettings.configDirectoryPath, LICENSE_FILE_NAME);
    }


    static <T> T loadDefaultSetting(
        final String propertyName,
        final Supplier<T> defaultSupplier,
        final Function<String, T> resolver
    ) {
        try {
            // Loads the defaults resource on every call; only ResourceNotFoundException is
            // handled, so other failures propagate.
            final var properties = Resources.loadProperties(DEFAULTS_PROPERTIES_FILE_NAME);
            final var maybeProperty = properties.getProperty(propertyName);
            if (maybeProperty != null) {
                Logger.debug("Property {} in {} found.", propertyName, DEFAULTS_PROPERTIES_FILE_NAME);
                // A present value is handed to the resolver unchanged.
                return resolver.apply(maybeProperty);
            }
            Logger.debug("Property {} not defined in {} . Returning programmatically defined default.", propertyName, DEFAULTS_PROPERTIES_FILE_NAME);
        } catch (final ResourceNotFoundException e) {
            Logger.debug("No {} found returning default.", DEFAULTS_PROPERTIES_FILE_NAME);
        }
        // Reached when the resource lacks the property or does not exist.
        return defaultSupplier.get();
    }

}
