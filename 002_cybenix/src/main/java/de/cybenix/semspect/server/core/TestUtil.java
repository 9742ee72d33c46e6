/*
 * Base class for test helpers. It supplies the default user and database ids through abstract
 * methods and deletes the files the server writes, taking every path from SemspectPaths.
 */
package de.cybenix.semspect.server.core;

import de.cybenix.semspect.server.core.model.FacetFactory;
import de.cybenix.utils.obfuscation.TestApi;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.tinylog.Logger;

public abstract class TestUtil implements TestApi {

    public abstract String getDefaultUser();

    public abstract String getDefaultDatabaseId();

    public String createContextId(String database, String user) {
        return FacetFactory.of(database, user).getId();
    }

    public abstract void reset();

    /**
     * Deletion failures are logged, not thrown, so cleanup goes on with the next file.
     */
    public void deleteFiles() {
        clearPathsJson();
        clearTreesJson();
        try {
            Files.deleteIfExists(Paths.get(getSemspectFacetConfigPath()));
        } catch (IOException e) {
            Logger.error("Could not delete trees {}", e);
        }
    }

    public void clearTreesJson() {
        try {
            // getTreesJsonPath goes through resolveDataFile, which creates the data directory and
            // an empty file if they are missing, so this call may first create the file and then
            // delete it.
            Files.deleteIfExists(Paths.get(getTreesJsonPath()));
        } catch (IOException e) {
            Logger.error("Could not delete trees {}", e);
        }
    }

    public void clearPathsJson() {
        try {
            Files.deleteIfExists(Paths.get(getPathsJsonPath()));
        } catch (IOException e) {
            Logger.error("Could not delete paths {}", e);
        }
    }

    public String getTreesJsonPath() {
        return SemspectPaths.getTreesJsonPath();
    }

    public String getPathsJsonPath() {
        return SemspectPaths.getPathsJsonPath();
    }

    public Path getDefaultLicensePath() {
        return SemspectPaths.getDefaultLicensePath();
    }

    public String getSemspectFacetConfigPath() {
        return SemspectPaths.defaultFacetsPath().toAbsolutePath().toString();
    }
}
