/*
 * Builds the singleton DatabaseRegistry that Spring hands to the rest of the server at startup. It
 * first fills in path system properties from the smart-mode or managed configuration directory. It
 * then runs the license-expiry and stores-configuration checks, either of which exits the app on
 * failure. Next it loads the databases from the configured list in order and appends the managed
 * databases restored from serializations in the indices directory. A database that fails to
 * initialize is logged and left out, or the app exits if terminateOnInitializationError is set.
 */
package de.cybenix.semspect.server.backend.rdf.configuration;

import de.cybenix.semspect.server.backend.rdf.DatabaseContext;
import de.cybenix.semspect.server.backend.rdf.DatabaseRegistry;
import de.cybenix.semspect.server.backend.rdf.configuration.verifier.SemStoresConfigurationVerifier;
import de.cybenix.semspect.server.backend.rdf.filter.StorePaths;
import de.cybenix.semspect.server.backend.rdf.service.persistence.DatabaseSerializationStore;
import de.cybenix.semspect.server.core.validation.ValidatorFactory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.tinylog.Logger;

@Configuration
public class SemStoresInitializer {

    @Autowired
    private SemStoresConfiguration semStoresConfiguration;

    @Autowired
    private AppConfigFactory appConfigFactory;

    @Autowired
    private ConfigurableApplicationContext ctx;

    /**
     * Initializes all configured instances
     *
     * @return An organized view of all semantic stores + indices
     */
    @Bean
    @Scope("singleton")
    DatabaseRegistry getSemSpectExploration() {
        // Runs first, so the four path properties are already set when the checks and the database
        // loading run.
        setDefaultConfigPathsIfUndefinedForStartupMode();
        // The true flag makes any failed check exit the app with code 1 instead of rethrowing.
        Util.checkConfiguration(ctx, ValidatorFactory.licenseExpiry(), true);
        Util.checkConfiguration(ctx, new SemStoresConfigurationVerifier(semStoresConfiguration), true);

        // loadDatabases returns a mutable ArrayList, which is why the managed databases can be
        // appended to it in place.
        final var databases = loadDatabases(ctx);
        databases.addAll(loadManagedDatabasesFromFileSystem());

        return new DatabaseRegistry(databases, semStoresConfiguration.getManaged());
    }

    /**
     * @return Returns the default (fallback) implementation for {@link DataSourceProvider}
     */
    @Bean
    public DataSourceProvider defaultDataSourceProvider() {
        return DataSourceProvider.DEFAULT;
    }

    /**
     * In smart mode the directory comes from the smart-mode database; otherwise it is the managed
     * dataset configurations directory. Either orElseThrow throws NoSuchElementException when no
     * value is present. Each property is only filled in when unset, so a value passed with -D on
     * the command line wins.
     */
    private void setDefaultConfigPathsIfUndefinedForStartupMode() {
        final var configDir = semStoresConfiguration.computeIsSmartMode() ?
                SemStoreInitializer.getSmartModeConfigDir(semStoresConfiguration.computeSmartModeDBIfExistent().orElseThrow()) :
                semStoresConfiguration.getManaged().computeDatasetConfigurationsDirectoryAsPath().orElseThrow();

        setJVMParamIfUndefined(
                "de.cybenix.semspect.server.data.path",
                StorePaths.serverDataDirectory(configDir).toString()
        );

        setJVMParamIfUndefined(
                "de.cybenix.semspect.server.configuration.category.path",
                StorePaths.categoriesFile(configDir).toString()
        );

        setJVMParamIfUndefined(
                "de.cybenix.semspect.server.configuration.facets.path",
                StorePaths.facetsFile(configDir).toString()
        );

        setJVMParamIfUndefined(
                "de.cybenix.semspect.server.configuration.dossier.path",
                StorePaths.dossierFile(configDir).toString()
        );
    }

    /**
     * Writes to the live system properties only when the key has no value, so an existing value is
     * never overwritten.
     */
    private static void setJVMParamIfUndefined(final String key, final String value) {
        final var properties = System.getProperties();
        if (properties.get(key) == null)
            properties.setProperty(key, value);
    }

    private static boolean checkIfJVMParameterIsSet(final String key) {
        return (System.getProperty(key) != null);
    }

    /**
     * Attempts to load all configured databases.
     * A database whose initialization fails is logged and skipped, or the app terminates if so configured.
     *
     * @param context The application context (is used to call the system exit too).
     * @return A list with all loaded databases.
     */
    private List<DatabaseContext> loadDatabases(final ConfigurableApplicationContext context) {
        final List<DatabaseContext> databases = new ArrayList<>();
        // The list position i is passed as the configuration index. Configured databases always
        // start at data version 0 with an empty metadata map. The managed indices directory is
        // passed, or null when none is computed.
        for (int i = 0; i < semStoresConfiguration.getDatabases().size(); i++) {
            final var database = semStoresConfiguration.getDatabases().get(i);
            try {
                Logger.info("Initializing database {}", database.getDatabase());
                databases.add(
                    SemStoreInitializer.create(
                            i, appConfigFactory.create(database), 0,
                            semStoresConfiguration.getManaged().computeIndicesDirectoryAsPath().orElse(null), new HashMap<>()
                    ).getDatabase(context)
                );

            } catch (final Throwable e) {
                // Catching Throwable means even Errors from one database only log here; without
                // termination that database is missing from the result, so the result can be
                // shorter than the configured list.
                Logger.error("Error during initialization of database: {} \n\n{}", database.getDatabase(), e.getMessage());
                if (semStoresConfiguration.isTerminateOnInitializationError()) {
                    Util.exit(context, 1);
                }
            }
        }
        return databases;
    }

    /**
     * Loads all managed databases whose serializations are stored in the managed indices directory.
     *
     * @return Returns the managed databases that are configured for exploration.
     */
    private List<DatabaseContext> loadManagedDatabasesFromFileSystem() {
        // Creating the directory is a no-op when it already exists; a failure is rethrown
        // unchecked and aborts creation of the registry bean.
        final Path indicesDirectoryPath = Paths.get(semStoresConfiguration.getManaged().getIndicesDirectory());
        try {
            Files.createDirectories(indicesDirectoryPath);
        } catch (IOException e) {
            //if not possible to create directory, app is not able to run
            throw new RuntimeException(e);
        }

        final var serializationMetadataStore = new DatabaseSerializationStore(indicesDirectoryPath);
        return serializationMetadataStore.listSerializations()
                .stream().map(serialization -> {
                    try {
                        Logger.info("Initializing database {}", serialization.getSemStoreConfiguration().getDatabase());
                        // Uses -1 in place of a list index because these entries do not come from
                        // the configured list. The data version and metadata are taken from the
                        // stored serialization.
                        return SemStoreInitializer.create(-1, appConfigFactory.create(serialization.getSemStoreConfiguration()),
                                serialization.getDataVersion(), indicesDirectoryPath, serialization.getMetadata()
                        ).getDatabase(ctx);

                    } catch (final Throwable e) {
                        Logger.error("Error during initialization of managed database: {} \n\n{}", serialization.getSemStoreConfiguration().getDatabase(), e.getMessage());
                        if (semStoresConfiguration.isTerminateOnInitializationError()) {
                            Util.exit(ctx, 1);
                        }
                        // Returning null marks a failed database; the nonNull filter below drops
                        // it from the result.
                        return null;
                    }
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }
}
