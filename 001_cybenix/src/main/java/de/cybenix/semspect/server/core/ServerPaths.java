package de.cybenix.semspect.server.core;

import de.cybenix.semspect.server.core.b.ConfigurationException;
import de.cybenix.semspect.server.core.b.DataAccessFailedException;
import de.cybenix.semspect.server.core.b.MissingDefaultsException;
import de.cybenix.semspect.server.core.util.PropertiesReader;
import de.cybenix.semspect.server.core.model.DatabaseType;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierDefinitionIds;
import de.cybenix.utils.FileUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import org.tinylog.Logger;

/**
 * Locations and JVM-parameter settings are resolved once, when this class is first loaded. An
 * exception during that load surfaces as ExceptionInInitializerError, and later uses of the class
 * fail with NoClassDefFoundError.
 */
public class ServerPaths {
    private static final String DEFAULTS_FILE = "semspect_defaults.properties";
    public static final long FORMAT_NONE = 0;
    public static final long FORMAT_VERSION_2 = 2;
    public static final long FORMAT_VERSION_2_COMPAT = 2;
    public static final long FORMAT_VERSION_2_BACKUP = 2;
    /**
     * Translation resource names per database type
     */
    public static final Map<DatabaseType, String> TRANSLATION_TABLES = Map.of(
            DatabaseType.RDF, "semspect_translations_rdf",
            DatabaseType.NEO4J, "semspect_translations_neo4j"
    );
    /**
     * Folder where persisted data is stored
     */
    public static final String DATA_PATH_PROPERTY = "de.cybenix.semspect.server.data.path";
    /**
     * Name of the data directory if the root is set to the application folder
     */
    public static final String DATA_DIR_NAME = "semspect_data";
    /**
     * Full path of {@link #DATA_DIR_NAME} if the root is set to the application folder
     */
    public static final String DATA_DIRECTORY = getDataDirectory().toString();

    /**
     * Location of the configuration file. The file is located in the application directory (path of jar file)
     */
    public static final String CONFIG_PATH_PROPERTY = "de.cybenix.semspect.server.configuration.path";
    public static final String CONFIG_FILE_NAME = "semspect_config.yaml";
    /**
     * Must stay declared above CONFIG_DIRECTORY, which reads it through getConfigDirectory. Static
     * fields initialize in text order, so a later declaration would hand Paths.get a null.
     */
    public static final String CONFIG_FILE = getConfigFile().toString();

    /**
     * Location of the facet configuration file. The file is located in the application directory (path of jar file)
     */
    public static final String FACETS_PATH_PROPERTY = "de.cybenix.semspect.server.configuration.facets.path";
    public static final String FACETS_FILE_NAME = "semspect_facets.yaml";
    public static final String FACETS_FILE = getFacetsFile().toString();

    /**
     * Location of the dossier configuration file. The file is located in the application directory (path of jar file)
     */
    public static final String DOSSIER_PATH_PROPERTY = "de.cybenix.semspect.server.configuration.dossier.path";
    public static final String DOSSIER_FILE_NAME = "semspect_dossier_configuration.yaml";
    public static final String DOSSIER_FILE = getDossierFile().toString();

    /**
     * Location of the category definition file.
     */
    public static final String CATEGORY_PATH_PROPERTY = "de.cybenix.semspect.server.configuration.category.path";
    public static final String CATEGORY_FILE_NAME = "semspect_category_configuration.yaml";
    public static final String CATEGORY_FILE = getCategoryFile().toString();

    /**
     * Directory where configuration files are located. By default, the application directory is used (path of jar file)
     */
    public static final String CONFIG_DIRECTORY = getConfigDirectory().toString();

    /**
     * Name of the license file in the configuration directory
     */
    public static final String LICENSE_FILE_NAME = "semspect.lic";

    /**
     * Number of threads used for initialization
     */
    public static final String THREADS_PROPERTY = "de.cybenix.semspect.server.init.threads";
    public static final int INIT_THREADS;
    /**
     * Batch size used for initialization
     */
    public static final String BATCH_SIZE_PROPERTY = "de.cybenix.semspect.server.init.batch_size";
    public static final int INIT_BATCH_SIZE;
    /**
     * Third party license file
     */
    public static final String THIRD_PARTY_FILE = "semspect_third-party/THIRD-PARTY.txt";
    public static final String GEN_ID_KEY = "gen_id";
    public static final String DEBUG_PROPERTY = "de.cybenix.semspect.debug";
    public static final boolean DEBUG;
    /**
     * XXX writes the offset as +01:00, or Z at zero offset. Milliseconds always take three digits.
     */
    public static final DateTimeFormatter DATE_TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    public static final String ZONE_ID_TEXT = "Z";
    public static final ZoneId UTC_ZONE = ZoneId.of(ZONE_ID_TEXT);

    static {
        // Defaults are one thread per available processor and batches of 10_000. A non-integer
        // fails in getIntSetting, and zero or negative values fail the checks below.
        INIT_THREADS = getIntSetting(THREADS_PROPERTY, Runtime.getRuntime().availableProcessors());
        INIT_BATCH_SIZE = getIntSetting(BATCH_SIZE_PROPERTY, 10_000);

        if (INIT_THREADS < 1) {
            throw new ConfigurationException(String.format("The JVM parameter %s must be a positive integer", THREADS_PROPERTY));
        }
        if (INIT_BATCH_SIZE < 1) {
            throw new ConfigurationException(String.format("The JVM parameter %s must be a positive integer", BATCH_SIZE_PROPERTY));
        }
        // The system property wins, then the defaults file, then false. A null description keeps
        // this lookup out of the logs. Any text other than true, ignoring case, parses to false.
        DEBUG = resolveSetting(DEBUG_PROPERTY, () -> getDefaultProperty(DEBUG_PROPERTY, () -> false, Boolean::parseBoolean), null,
                Boolean::parseBoolean);
    }

    /**
     * Matches any non-empty string except exactly the default dossier id. With an id of default it
     * rejects default but accepts default2.
     */
    public static String EXCLUDE_DEFAULT_ID_PATTERN =
            "^(?!" + DossierDefinitionIds.DEFAULT.getId().getValue() + "$).+"; //negative lookahead
    /**
     * \Q…\E makes every character of the id match literally, including regex metacharacters.
     */
    public static String QUOTED_DEFAULT_ID =
            "\\Q" + DossierDefinitionIds.DEFAULT.getId().getValue() + "\\E";

    /**
     * Captured when this class is initialized, not when the JVM starts.
     */
    public static final long STARTUP_TIME_MILLIS = System.currentTimeMillis();
    public static final int MAX_ENTRIES = 480;
    public static final String CMEM_TYPE = "cmem";
    public static final String REL_PREFIX = "REL::";

    /**
     * Each path getter goes through resolveDataFile, so merely asking for a path creates the data
     * directory and an empty file when missing.
     */
    public static String getTreesJsonPath() {
        return resolveDataFile("trees.json").toAbsolutePath().toString();
    }

    /**
     * @return The path of the json storage file. If the file did not exist, it is created.
     */
    public static String getTreesFoldersJsonPath() {
        return resolveDataFile("trees_folders.json").toAbsolutePath().toString();
    }

    public static String getPathsJsonPath() {
        return resolveDataFile("paths.json").toAbsolutePath().toString();
    }

    /**
     * Same directory with a suffix appended: /data/trees.json becomes /data/trees.json.backup.
     */
    public static Path getBackupPath(Path file) {
        return file.resolveSibling(file.getFileName().toString() + ".backup");
    }

    /**
     * Resolves name inside DATA_DIRECTORY, creating the directory and an empty file when absent,
     * and requires the file to be readable and writable. Every failure becomes a
     * ConfigurationException naming the JVM parameter.
     */
    public static Path resolveDataFile(String name) {
        try {
            final Path dataDir = Paths.get(DATA_DIRECTORY);
            if (!Files.exists(dataDir)) {
                try {
                    Files.createDirectories(dataDir);
                } catch (IOException e) {
                    throw new ConfigurationException(
                            String.format("Was not able to create data directory (JVM-parameter '%s'): %s", DATA_PATH_PROPERTY, dataDir));
                }
            }
            if (!Files.isDirectory(dataDir)) {
                throw new ConfigurationException(
                        String.format("Provided data directory (JVM-parameter '%s') is not a directory: %s", DATA_PATH_PROPERTY, dataDir));
            }
            final Path resolvedFile = dataDir.resolve(name).toAbsolutePath();
            if (!Files.exists(resolvedFile)) {
                try {
                    Files.createFile(resolvedFile);
                } catch (IOException e) {
                    throw new ConfigurationException(
                            String.format("Could not create file in data directory (JVM-parameter '%s'): %s", DATA_PATH_PROPERTY, resolvedFile));
                }
            }
            if (!Files.isReadable(resolvedFile)) {
                throw new ConfigurationException(String.format("File is not readable: %s", resolvedFile));
            } else if (!Files.isWritable(resolvedFile)) {
                throw new ConfigurationException(String.format("File is not writable: %s", resolvedFile));
            }
            return resolvedFile;
        } catch (InvalidPathException e) {
            throw new ConfigurationException(
                    String.format("Invalid data directory (JVM-parameter '%s'): %s", DATA_PATH_PROPERTY, e.getInput()));
        }
    }

    /**
     * Determines the location of the data directory. If the user specified a directory in the command line, this directory is used instead.
     * In case the user did not specify the data directory, a default directory is determined (in the application directory).
     * @return the value of the {@link #DATA_PATH_PROPERTY} system property if the property is set. Otherwise, the application directory with
     * "{@value #DATA_DIR_NAME}" appended.
     */
    static Path getDataDirectory() {
        return resolvePathSetting(DATA_PATH_PROPERTY, () -> getApplicationDirectory().toAbsolutePath().resolve(DATA_DIR_NAME), "data directory");
    }

    public static Path getConfigFile() {
        return resolvePathSetting(CONFIG_PATH_PROPERTY, () -> getApplicationDirectory().toAbsolutePath().resolve(CONFIG_FILE_NAME),
                "config file");
    }

    public static Path getFacetsFile() {
        return resolvePathSetting(FACETS_PATH_PROPERTY, () -> getApplicationDirectory().toAbsolutePath().resolve(FACETS_FILE_NAME),
                "facet config file");
    }

    public static Path getDossierFile() {
        return resolvePathSetting(DOSSIER_PATH_PROPERTY, () -> getApplicationDirectory().toAbsolutePath().resolve(DOSSIER_FILE_NAME),
                "dossier config file");
    }

    public static Path getCategoryFile() {
        return resolvePathSetting(CATEGORY_PATH_PROPERTY, () -> getApplicationDirectory().toAbsolutePath().resolve(CATEGORY_FILE_NAME),
                "category config file");
    }

    public static Path getConfigDirectory() {
        // CONFIG_FILE is already absolute, so the parent is null only when the config file path is
        // a file-system root.
        final Optional<Path> parent = Optional.ofNullable(Paths.get(CONFIG_FILE).getParent());
        return parent.orElseThrow(() -> new DataAccessFailedException("Parent directory of config file not found")).toAbsolutePath();
    }

    /**
     * If the system property {@code propertyName} is set, the system property value will be parsed to a {@link Path}. This method may throw an
     * exception if this is not possible thus needs to be handled. If {@code propertyName} is not set, {@code defaultSupplier} is
     * used. The provided description string is used to inform about the decision in the logs.
     *
     * @return {@code propertyName} string parsed to a Path
     */
    static Path resolvePathSetting(String propertyName, Supplier<Path> defaultSupplier, @Nullable String description) {
        // A relative property value resolves against the application directory, not the working
        // directory: conf/a.yaml becomes <app dir>/conf/a.yaml. An absolute value is kept as
        // given.
        return resolveSetting(propertyName, defaultSupplier, description, name -> getApplicationDirectory().resolve(name).toAbsolutePath());
    }

    /**
     * If the system property {@code propertyName} is set, the converter translates the system property value to the generic type. This method may
     * throw an exception if this is not possible thus needs to be handled. If {@code propertyName} is not set, {@code
     * defaultSupplier} is used. The provided description string is used to inform about the decision in the logs.
     *
     * @param converter       converts the system property string value to generic type
     * @return converted value of the system property
     */
    static <T> T resolveSetting(String propertyName, Supplier<T> defaultSupplier, @Nullable String description, Function<String, T> converter) {
        // The property is read on every call, while the static constants keep the value seen at
        // class load. The default supplier runs only when the property is absent, and converter
        // exceptions propagate unchanged.
        final Optional<String> optional = Optional.ofNullable(System.getProperty(propertyName));
        final T t;
        if (optional.isPresent()) {
            t = converter.apply(optional.get());
            if (description != null) {
                Logger.info("system property '{}' was set to '{}'. Using '{}' as {}", propertyName, optional.get(), t, description);
            }
        } else {
            t = defaultSupplier.get();
            if (description != null) {
                Logger.info("system property '{}' was not set. Using default '{}' as {}", propertyName, t, description);
            }
        }
        return t;
    }

    /**
     * Determines the directory where the app is located (jar or class files)
     *
     * @return the directory where the application is located
     */
    static Path getApplicationDirectory() {
        return FileUtils.getJarDirectory(ServerPaths.class);
    }

    /**
     * An unset property returns defaultValue. Any text Integer.parseInt rejects, such as 4.0 or
     * surrounding spaces, throws ConfigurationException. Callers check the range.
     */
    static int getIntSetting(String propertyName, int defaultValue) {
        final String property = System.getProperty(propertyName);
        if (property == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(property);
        } catch (NumberFormatException e) {
            throw new ConfigurationException("The jvm parameter " + propertyName + " must be an integer. Value " + property);
        }
    }

    /**
     * Does not check if file exists.
     */
    static Path getLicenseFile() {
        // Sits beside the config file, so moving the config file through its JVM parameter also
        // moves the expected license location.
        return Paths.get(CONFIG_DIRECTORY, LICENSE_FILE_NAME);
    }

    /**
     * Reloads the defaults file on every call. When loading throws MissingDefaultsException or the
     * key is absent, defaultProvider is used. An exception from mapper is not caught.
     */
    static <T> T getDefaultProperty(String propertyName, Supplier<T> defaultProvider, Function<String, T> mapper) {
        try {
            final Properties defaults = PropertiesReader.loadProperties(DEFAULTS_FILE);
            final String propertyValue = defaults.getProperty(propertyName);
            if (propertyValue != null) {
                Logger.debug("Property {} in {} found.", propertyName, DEFAULTS_FILE);
                return mapper.apply(propertyValue);
            }
            Logger.debug("Property {} not defined in {} . Returning programmatically defined default.", propertyName, DEFAULTS_FILE);
        } catch (MissingDefaultsException e) {
            Logger.debug("No {} found returning default.", DEFAULTS_FILE);
        }
        return defaultProvider.get();
    }
}
