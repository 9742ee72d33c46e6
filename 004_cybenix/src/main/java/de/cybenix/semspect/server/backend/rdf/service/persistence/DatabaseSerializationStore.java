/*
 * Saves and lists per-database YAML files under one root directory, with one subfolder per
 * database holding a database.yaml file. Saving picks the subfolder from the configuration's
 * database value. Listing walks the root's direct children and reads each through the same
 * storeFor helper, so folder name and database value must agree for an entry to round-trip. Loaded
 * entries are adjusted so that their indices directory points inside their own folder and their
 * mode is LOAD.
 */
package de.cybenix.semspect.server.backend.rdf.service.persistence;

import de.cybenix.semspect.server.backend.rdf.configuration.SemStoreConfiguration;
import de.cybenix.semspect.server.backend.rdf.configuration.StartupMode;
import de.cybenix.semspect.server.core.error.DataAccessException;
import de.cybenix.semspect.server.core.error.IOFailureException;
import de.cybenix.semspect.server.core.filestore.BackupFileStore;
import de.cybenix.semspect.server.core.filestore.StoreFactory;
import de.cybenix.semspect.server.core.json.ConverterFactory;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.tinylog.Logger;

public class DatabaseSerializationStore {
    private static final String DATABASE_CONFIG_FILE_NAME = "database.yaml";
    private final Path directory;

    public DatabaseSerializationStore(final Path dir) {
        this.directory = dir;
    }

    public void save(final DatabaseSerialization serialization) {
        // A null serialization or configuration throws NullPointerException, since both are
        // dereferenced before the store is built.
        this.storeFor(serialization.getSemStoreConfiguration().getDatabase())
            .set(serialization);
    }

    public List<DatabaseSerialization> listSerializations() {
        // A missing root, or a root that is a regular file, yields an empty list rather than an
        // error.
        if (Files.exists(this.directory) && Files.isDirectory(this.directory)) {
            try(final DirectoryStream<Path> s = Files.newDirectoryStream(this.directory)) {
                final var result = new ArrayList<DatabaseSerialization>();
                for (final var path : s) {
                    // Children that fail a check or fail to parse are skipped, so the result may
                    // be shorter than the number of children; order follows the directory stream,
                    // which is unsorted.
                    loadSerialization(path)
                        .ifPresent(result::add);
                }
                return result;
            } catch (final IOException e) {
                // Only failures opening or iterating the root surface here, wrapped as an
                // unchecked exception.
                throw new IOFailureException(e);
            }
        }
        return List.of();
    }

    private Optional<DatabaseSerialization> loadSerialization(final Path path) {
        final var configFile = path.resolve(DATABASE_CONFIG_FILE_NAME);
        if (!Files.isDirectory(path)) {
            Logger.debug("File is not a directory. Skipping {}", path);
            return Optional.empty();
        } else if (!Files.exists(configFile)) {
            Logger.warn("Directory in managed indices directory does not contain a config file. Skipping {}", configFile);
            return Optional.empty();
        } else if (!Files.isRegularFile(configFile)) {
            Logger.warn("config file is not a regular file. Skipping {}", configFile);
            return Optional.empty();
        }
        try {
            // The folder name serves as the database id, so storeFor points back at the same
            // database.yaml checked above.
            final var databaseSerialization = this.storeFor(path.getFileName().toString()).get();
            final SemStoreConfiguration semStoreConfiguration = databaseSerialization.getSemStoreConfiguration();
            semStoreConfiguration
                .setIndicesDirectory(path.resolve(semStoreConfiguration.getIndicesDirectory().getFileName().toString()).toAbsolutePath());
            // Mode is overwritten with the string form of StartupMode.LOAD, whatever was stored.
            semStoreConfiguration
                .setMode(StartupMode.LOAD.toString());
            return Optional.of(databaseSerialization);
        } catch (final DataAccessException e) {
            // Read or parse errors are logged and the entry treated as absent, so one bad folder
            // does not abort the whole listing.
            Logger.error("Not able to load database {}. Error: {}", path.getFileName(), e);
        }
        return Optional.empty();
    }

    private BackupFileStore<DatabaseSerialization> storeFor(final String dbId) {
        // The target is always <directory>/<dbId>/database.yaml, encoded as YAML with the
        // format-version wrapper type given by SerializationTypeReference.
        return BackupFileStore.create(
                this.directory.resolve(dbId).resolve(DATABASE_CONFIG_FILE_NAME),
                1L,
                StoreFactory.createCodec(
                    ConverterFactory.createYamlConverter(),
                    new SerializationTypeReference(this)
                ),
                () -> null
        );
    }
}
