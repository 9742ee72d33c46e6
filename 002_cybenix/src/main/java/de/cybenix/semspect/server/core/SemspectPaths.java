/*
 * Resolves where the server keeps its data and configuration, and reads its startup settings from
 * JVM system properties when the class is initialized. Static fields are set in textual order. The
 * four paths are resolved first through resolvePath, each from its property or from a default
 * below basePath. Then configDirPath is derived from configPath, and the static block reads and
 * checks the thread count and batch size. A ConfigException thrown during that initialization
 * fails class loading. resolveDataFile later creates and checks single files inside the data
 * directory on demand.
 */
package de.cybenix.semspect.server.core;

import de.cybenix.semspect.server.core.exception.ConfigException;
import de.cybenix.semspect.server.core.exception.ConfigLookupException;
import de.cybenix.utils.ClassLocator;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Optional;
import java.util.function.Supplier;

import org.tinylog.Logger;

/**
 * Resolves the data directory, the configuration files and the license location.
 * A JVM property, if set, takes precedence over the default location.
 */
public class SemspectPaths {

  /* defaults */
  public static final long zeroLong = 0L;
  public static final long minThreadsLong = 2L;
  public static final long minBatchLong = 2L;
  public static final long minInitLong = 2L;
  public static final String translationsDirName = "semspect_translations";

  /* data directory */
  public static final String dataPathProperty = "de.cybenix.semspect.server.data.path";
  public static final String dataDirName = "semspect_data";
  /* config file */
  public static final String configPathProperty =
      "de.cybenix.semspect.server.configuration.path";
  public static final String configFileName = "semspect_config.yaml";
  /* facets file */
  public static final String facetsPathProperty =
      "de.cybenix.semspect.server.configuration.facets.path";
  public static final String facetsFileName = "semspect_facets.yaml";
  /* dossier file */
  public static final String dossierPathProperty =
      "de.cybenix.semspect.server.configuration.dossier.path";
  public static final String dossierFileName = "semspect_dossier_configuration.yaml";
  /* license file */
  public static final String licenseFileName = "semspect.lic";
    /*
    Threading
     */

  public static final String threadsProperty = "de.cybenix.semspect.server.init.threads";
  /**
   * Number of initialization threads. It defaults to availableProcessors when its property is
   * unset, and the static block requires it to be at least 1.
   */
  public static final int initThreads;
  public static final String batchSizeProperty =
      "de.cybenix.semspect.server.init.batch_size";
  /**
   * Batch size for initialization. It defaults to 10000 and must be at least 1.
   */
  public static final int initBatchSize;

  /* extra constants */
  public static final String thirdPartyNoticesPath = "semspect_third-party/THIRD-PARTY.txt";
  public static final String generatedIdKey = "gen_id";
  /**
   * Only the exact lowercase string "true" enables debug mode; "TRUE", "yes" or an unset property
   * leave it off.
   */
  public static final boolean debugEnabled = "true".equals(System.getProperty("de.cybenix.semspect.debug"));
  /**
   * Formats with milliseconds and an offset; the XXX pattern prints "Z" for a zero offset and a
   * value such as "+02:00" otherwise.
   */
  public static final DateTimeFormatter dateTimeFormatter =
      DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
  public static final String utcZoneName = "Z";
  public static final ZoneId utcZone = ZoneId.of(utcZoneName);

  /**
   * Resolved once during class initialization, so later changes to the system property have no
   * effect here; each resolution logs which source it used.
   */
  public static final String dataPath =
      defaultDataPath().toString();
  public static final String configPath =
      defaultConfigPath().toString();
  public static final String facetsPath =
      defaultFacetsPath().toString();
  public static final String dossierPath =
      defaultDossierPath().toString();

  /**
   * Must stay below configPath. Static fields initialize in textual order, and configDirectory
   * reads configPath, which would still be null if it were declared later.
   */
  public static final String configDirPath = configDirectory().toString();

  static {
    initThreads =
        readIntProperty(
            threadsProperty, Runtime.getRuntime().availableProcessors());
    initBatchSize = readIntProperty(batchSizeProperty, 10000);
    // Checked after parsing, so a value such as "0" or "-3" parses but is rejected here, while
    // "abc" already fails inside readIntProperty.
    if (initThreads < 1) {
      throw new ConfigException(
          String.format("The JVM parameter %s must be a positive integer", threadsProperty));
    }
    if (initBatchSize < 1) {
      throw new ConfigException(
          String.format("The JVM parameter %s must be a positive integer", batchSizeProperty));
    }
  }

  public static String getTreesJsonPath() {
    return resolveDataFile("trees.json").toAbsolutePath().toString();
  }

  public static String getPathsJsonPath() {
    return resolveDataFile("paths.json").toAbsolutePath().toString();
  }

  /**
   * Returns the absolute path of fileName inside the data directory, creating the directory and an
   * empty file when they are missing, then requiring the file to be readable and writable. An
   * existing file keeps its content. Example: with dataPath /srv/app/semspect_data and
   * "trees.json", the result is /srv/app/semspect_data/trees.json.
   */
  public static Path resolveDataFile(String fileName) {
    try {
      Path dataDir = Paths.get(dataPath);
      if (!Files.exists(dataDir)) {
        try {
          Files.createDirectories(dataDir);
        } catch (IOException e) {
          throw new ConfigException(
                  String.format("Was not able to create semspect file directory  (JVM-parameter '%s'): %s", dataPathProperty, dataDir));
        }
      }
      // A path that exists as a regular file skips creation above and fails here.
      if (!Files.isDirectory(dataDir)) {
        throw new ConfigException(
                String.format("Provided semspect file directory (JVM-parameter '%s') is not a directory: %s", dataPathProperty,
                        dataDir));
      }
      Path filePath = dataDir.resolve(fileName).toAbsolutePath();
      if (!Files.exists(filePath)) {
        try {
          Files.createFile(filePath);
        } catch (IOException e) {
          throw new ConfigException(
                  String.format("Could not create file in semspect file directory (JVM-parameter '%s'): %s", dataPathProperty,
                          filePath));
        }
      }
      if (!Files.isReadable(filePath)) throw new ConfigException(String.format("File is not readable: %s", filePath));
      if (!Files.isWritable(filePath)) throw new ConfigException(String.format("File is not writable: %s", filePath));
      return filePath;
    } catch (InvalidPathException e) {
      // Reached when dataPath or fileName cannot form a path; getInput reports the offending
      // string.
      throw new ConfigException(String.format("Invalid semspect file directory (JVM-parameter '%s'): %s", dataPathProperty, e.getInput()));
    }
  }

  /**
   * Data directory, taken from its JVM property or defaulting to a location below {@link #basePath()}.
   *
   * @return data directory
   */
  static Path defaultDataPath() {
    // The supplier is only evaluated when the property is unset.
    return resolvePath(dataPathProperty,
            () -> basePath().toAbsolutePath().resolve(dataDirName),
            "data directory"
    );
  }

  /**
   * Config file, taken from its JVM property or defaulting to a location below {@link #basePath()}.
   *
   * @return config file
   */
  public static Path defaultConfigPath() {
    return resolvePath(
            configPathProperty,
            () -> basePath().toAbsolutePath().resolve(configFileName),
            "config file"
    );
  }

  /**
   * Facets file, taken from its JVM property or defaulting to a location below {@link #basePath()}.
   *
   * @return facets file
   */
  public static Path defaultFacetsPath() {
    return resolvePath(
            facetsPathProperty,
            () -> basePath().toAbsolutePath().resolve(facetsFileName),
            "facet config file"
    );
  }

  /**
   * Dossier file, taken from its JVM property or defaulting to a location below {@link #basePath()}.
   *
   * @return dossier file
   */
  public static Path defaultDossierPath() {
    return resolvePath(
            dossierPathProperty,
            () -> basePath().toAbsolutePath().resolve(dossierFileName),
            "dossier config file"
    );
  }

  public static Path configDirectory() {
    Path configDir = Paths.get(configPath).getParent();
    // configPath is absolute in both branches of resolvePath, so a parent is missing only when it
    // names a filesystem root.
    if (configDir == null)
      throw new ConfigLookupException("Parent directory of config file not found");
    return configDir.toAbsolutePath();
  }

  /**
   * errorMessage is only used as the label in the log line. A property value is resolved against
   * basePath: a relative value such as conf/x.yaml becomes <basePath>/conf/x.yaml, while an
   * absolute value replaces basePath entirely.
   */
  static Path resolvePath(
      String jvmArg, Supplier<Path> defaultPath, String errorMessage) {
    Optional<String> customPath = Optional.ofNullable(System.getProperty(jvmArg));
    Path path;
    if (customPath.isPresent()) {
      path = basePath().resolve(customPath.get()).toAbsolutePath();
      Logger.info(
          "system property '{}' was set to '{}'. Using '{}' as {}",
          jvmArg,
          customPath.get(),
          path,
          errorMessage);
    } else {
      path = defaultPath.get();
      Logger.info(
          "system property '{}' was not set. Using default '{}' as {}",
          jvmArg,
          path,
          errorMessage);
    }

    return path;
  }

  /**
   * Location of the code of this class, as determined by {@link ClassLocator}.
   *
   * @return the base directory
   */
  static Path basePath() {
    return ClassLocator.locate(SemspectPaths.class);
  }

  /**
   * Integer.parseInt does not trim, so " 8" is rejected; an unset property returns defaultValue
   * without further checks.
   */
  static int readIntProperty(String key, int defaultValue) {
    String val = System.getProperty(key);
    if (val == null) return defaultValue;
    try {
      return Integer.parseInt(val);
    } catch (NumberFormatException e) {
      throw new ConfigException(
          "The jvm parameter " + key + " must be an integer. Value " + val);
    }
  }

  static Path getDefaultLicensePath() {
    // The license file sits next to the config file, in the directory held by configDirPath.
    return Paths.get(configDirPath, licenseFileName);
  }
}
