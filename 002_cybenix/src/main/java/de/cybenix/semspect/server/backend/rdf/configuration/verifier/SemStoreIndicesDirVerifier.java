/*
 * Confirms that an indices directory holds every index file the store needs, and that each file
 * can be read and written. The directory arrives as an untyped object and is turned into a Path.
 * The eight required file paths are then derived from it through ExplorationStore.
 */
package de.cybenix.semspect.server.backend.rdf.configuration.verifier;

import de.cybenix.semspect.server.core.exceptions.ConfigException;
import de.cybenix.semspect.server.core.serialization.verification.verifiers.PathChecker;
import de.cybenix.semspect.server.core.serialization.verification.verifiers.Verifier;
import de.cybenix.semspect.store.persistence.ExplorationStore;
import de.cybenix.utils.FileAccess;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * Checks if the provided path is pointing to a directory that contains a valid SemStore index.
 */
public class SemStoreIndicesDirVerifier implements Verifier {

    private final Object indicesDirectoryObj;

    public SemStoreIndicesDirVerifier(Object indicesDirectoryObj) {
        this.indicesDirectoryObj = indicesDirectoryObj;
    }

    @Override
    public void verify() {
        Path indicesDirectory;
        // Accepts a Path or a String, so a raw configuration value can be passed in through a
        // constructor reference. Anything else, including null, throws IllegalArgumentException.
        if (indicesDirectoryObj instanceof Path path) {
            indicesDirectory = path;
        } else if (indicesDirectoryObj instanceof String) {
            indicesDirectory = Paths.get(indicesDirectoryObj.toString());
        } else {
            throw new IllegalArgumentException("Must be a path: " + indicesDirectoryObj);
        }

        var determineFailMsg = "The provided SemStore indices directory does not contain all required files to start SemSpect. " +
                "Consider generating the indices anew ('--clean' flag in terminal application).";
        var requiredFiles = List.of(
                ExplorationStore.ctcIndicesFile(indicesDirectory),
                ExplorationStore.pvIndicesFile(indicesDirectory),
                ExplorationStore.compactDictionaryFile(indicesDirectory),
                ExplorationStore.propertyHierarchyFile(indicesDirectory),
                ExplorationStore.propertyManagerFile(indicesDirectory),
                ExplorationStore.rdfClassHierarchyWithInstancesFile(indicesDirectory),
                ExplorationStore.resourcesSortedByLiteralsIndexFile(indicesDirectory),
                ExplorationStore.rdfContainerIndexFile(indicesDirectory)
        );
        // Readability is checked for all files first. Any ConfigException from that loop is
        // replaced by one generic message that points the user to regenerating the indices, so the
        // specific missing file is not named.
        try {
            for (var file : requiredFiles) {
                PathChecker.check(file, FileAccess::requireReadable);
            }
        } catch (ConfigException e) {
            // we use our own message here to guide the user
            throw new ConfigException(determineFailMsg);
        }

        // Runs only after every file has passed the readable check. Whatever a failed write check
        // throws is passed on without being replaced by the generic message.
        for (var file : requiredFiles) {
            PathChecker.check(file, FileAccess::requireWritable);
        }
    }
}
