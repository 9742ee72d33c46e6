/*
 * Abstract test helper that removes the files the server keeps between runs: the trees,
 * tree-folder and paths JSON files with their backups, and the facet, dossier and category
 * configuration files. Paths come from CoreSettings through overridable getters, so a subclass can
 * redirect them. Subclasses supply the default user, the default database id and the reset
 * behaviour.
 */
package de.cybenix.semspect.server.core;

import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.utils.obfuscation.TestApi;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.tinylog.Logger;

public abstract class TestUtil implements TestApi {

    public String createContextId(final String name, final String version) {
        return ModelFactory.scopedIdentifierOf(name, version)
            .asString();

    }

    public abstract String getDefaultUser();

    public abstract String getDefaultDatabaseId();

    public abstract void reset();

    public void deleteFiles() {

        // Each deletion catches its own IOException and only logs it, so one failure does not stop
        // the remaining files from being removed.
        clearPathsJson();
        clearTreesJson();
        clearTreesFolderJson();
        try {
            Files.deleteIfExists(Paths.get(this.getSemspectFacetConfigPath()));
        } catch (IOException e) {
            Logger.error("Could not delete facets {}", e);
        }
        try {
            Files.deleteIfExists(Paths.get(this.getSemspectDossierConfigPath()));
        } catch (IOException e) {
            Logger.error("Could not delete dossier {}", e);
        }
        try {
            Files.deleteIfExists(Paths.get(this.getSemspectCategoryConfigPath()));
        } catch (IOException e) {
            Logger.error("Could not delete category config {}", e);
        }
    }

    /**
     * clears trees.json.
     */
    public void clearTreesJson() {
        // The path getter goes through CoreSettings.dataFile, which first creates an empty file if
        // it is missing, so clearing creates and then deletes; an invalid data directory throws
        // ConfigurationException, which is not caught here.
        clearStorageFilePlusBackup(getTreesJsonPath());
    }

    /**
     * clears trees_folders.json.
     */
    public void clearTreesFolderJson() {
        clearStorageFilePlusBackup(getTreesFolderJsonPath());
    }

    /**
     * clears paths.json.
     */
    public void clearPathsJson() {
        clearStorageFilePlusBackup(getPathsJsonPath());
    }

    private void clearStorageFilePlusBackup(final String pathStr) {
        try {
            final var path = Paths.get(pathStr);
            final var backupPath = CoreSettings.backupPath(path);
            // Removes both the file and its .backup sibling from CoreSettings.backupPath;
            // deleteIfExists makes an absent file a no-op.
            Files.deleteIfExists(path);
            Files.deleteIfExists(backupPath);
        } catch (IOException e) {
            Logger.error("Could not delete {}", e);
        }
    }

    public String getTreesJsonPath() {
        return CoreSettings.getTreesJsonPath();
    }

    public String getTreesFolderJsonPath() {
        return CoreSettings.getTreesFolderJsonPath();
    }

    public String getPathsJsonPath() {
        return CoreSettings.getPathsJsonPath();
    }

    public Path getDefaultLicensePath() {
        return CoreSettings.getDefaultLicensePath();
    }

    public String getSemspectCategoryConfigPath() {
        return CoreSettings.resolveCategoryConfigFile().toAbsolutePath().toString();
    }

    public String getSemspectFacetConfigPath() {
        return CoreSettings.resolveFacetsConfigFile().toAbsolutePath().toString();
    }

    public String getSemspectDossierConfigPath() {
        return CoreSettings.resolveDossierConfigFile().toAbsolutePath().toString();
    }
}
