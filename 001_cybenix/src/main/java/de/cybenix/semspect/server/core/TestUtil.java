/*
 * Test helper whose concrete subclasses supply the default user, the default database id and a
 * reset routine, while the shared methods locate and delete the server's persisted files. Every
 * path getter delegates to ServerPaths, so a test sees the same locations the server uses,
 * including any JVM-property overrides. deleteFiles first clears the three JSON storage files
 * together with their backups, then removes the facet, dossier and category configuration files.
 */
package de.cybenix.semspect.server.core;

import de.cybenix.semspect.server.core.model.ContextId;
import de.cybenix.utils.obfuscation.TestApi;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.tinylog.Logger;

public abstract class TestUtil implements TestApi {
    public abstract String getDefaultUser();

    public abstract String getDefaultDatabaseId();

    /**
     * Generates an id using same method ({@link ContextId#create(String, String)}) that is used to generate an id for a context
     * object. Useful for stubbing requests in tests.
     *
     * @param label      object label
     * @param sourceUris source uris
     * @return id
     */
    public String createContextId(String label, String sourceUris) {
        // Uses the same derivation as real context objects, so equal label and sourceUris inputs
        // give an id equal to the one the server generates.
        return ContextId.create(label, sourceUris).getValue();
    }

    public abstract void reset();

    /**
     * Deletes the json storage files and the facet, dossier and category configuration files.
     */
    public void deleteFiles() {
        // Each storage file is removed together with its ".backup" sibling.
        clearPathsJson();
        clearTreesJson();
        clearTreesFolderJson();
        // Each config file is deleted in its own try block, so a failure is only logged and the
        // remaining files are still attempted; a file that is already absent is not an error.
        try {
            Files.deleteIfExists(Paths.get(getSemspectFacetConfigPath()));
        } catch (IOException e) {
            Logger.error("Could not delete facets {}", e);
        }

        try {
            Files.deleteIfExists(Paths.get(getSemspectDossierConfigPath()));
        } catch (IOException e) {
            Logger.error("Could not delete dossier {}", e);
        }
        try {
            Files.deleteIfExists(Paths.get(getSemspectCategoryConfigPath()));
        } catch (IOException e) {
            Logger.error("Could not delete category config {}", e);
        }
    }

    public void clearTreesJson() {
        clearStorageFilePlusBackup(getTreesJsonPath());
    }

    public void clearTreesFolderJson() {
        clearStorageFilePlusBackup(getTreesFolderJsonPath());
    }

    public void clearPathsJson() {
        clearStorageFilePlusBackup(getPathsJsonPath());
    }

    /**
     * For "trees.json" the backup is "trees.json.backup". Both deletes share one try block, so an
     * IOException on the main file skips deleting the backup.
     */
    private void clearStorageFilePlusBackup(String absoluteFilePath) {
        try {
            final Path path = Paths.get(absoluteFilePath);
            final Path backupPath = ServerPaths.getBackupPath(path);
            Files.deleteIfExists(path);
            Files.deleteIfExists(backupPath);
        } catch (IOException e) {
            Logger.error("Could not delete {}", e);
        }
    }

    /**
     * ServerPaths creates the data directory and an empty file if either is missing, so clearing a
     * file that is not there first creates it and then deletes it.
     */
    public String getTreesJsonPath() {
        return ServerPaths.getTreesJsonPath();
    }

    public String getTreesFolderJsonPath() {
        return ServerPaths.getTreesFoldersJsonPath();
    }

    public String getPathsJsonPath() {
        return ServerPaths.getPathsJsonPath();
    }

    /**
     * Only builds the path inside the configuration directory and does not check that the file
     * exists.
     */
    public Path getDefaultLicensePath() {
        return ServerPaths.getLicenseFile();
    }

    public String getSemspectCategoryConfigPath() {
        return ServerPaths.getCategoryFile().toAbsolutePath().toString();
    }

    public String getSemspectFacetConfigPath() {
        return ServerPaths.getFacetsFile().toAbsolutePath().toString();
    }

    public String getSemspectDossierConfigPath() {
        return ServerPaths.getDossierFile().toAbsolutePath().toString();
    }
}
