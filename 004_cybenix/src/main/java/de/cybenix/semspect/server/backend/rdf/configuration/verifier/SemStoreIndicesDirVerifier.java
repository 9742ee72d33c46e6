/*
 * Confirms that an indices directory holds the eight index files the store needs and that each one
 * can be read. verify first turns the constructor argument into a Path. It then checks that every
 * file exists, and only afterwards that each is readable. Because of that order, a missing file is
 * reported with advice to regenerate the indices rather than as an unreadable file.
 */
package de.cybenix.semspect.server.backend.rdf.configuration.verifier;

import de.cybenix.semspect.server.core.error.ConfigurationException;
import de.cybenix.semspect.server.core.validation.Check;
import de.cybenix.semspect.server.core.validation.PathValidator;
import de.cybenix.semspect.store.persistence.StorePaths;
import de.cybenix.utils.FileUtils2;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public class SemStoreIndicesDirVerifier implements Check {

    /**
     * Accepted as either a Path or a String; any other type, null included, makes verify throw
     * IllegalArgumentException.
     */
    private final Object indicesDirectoryObj;

    public SemStoreIndicesDirVerifier(Object indicesDirectoryObj) {
        this.indicesDirectoryObj = indicesDirectoryObj;
    }

    /**
     * Ensures the given directory contains all SemStore indices, and that the demanded files are readable
     */
    @Override
    public void verify() {

        Path indicesDirectory;
        if (indicesDirectoryObj instanceof Path) {
            indicesDirectory = (Path) indicesDirectoryObj;
        }
        else if (indicesDirectoryObj instanceof String) {
            indicesDirectory = Paths.get(indicesDirectoryObj.toString());
        }
        else {
            throw new IllegalArgumentException("Must be a path: " + indicesDirectoryObj);
        }
        List<Path> files = List.of(
                StorePaths.ctcIndicesFile(indicesDirectory),
                StorePaths.pvIndicesFile(indicesDirectory),
                StorePaths.compactDictionaryFile(indicesDirectory),
                StorePaths.propertyHierarchyFile(indicesDirectory),
                StorePaths.propertyManagerFile(indicesDirectory),
                StorePaths.rdfClassHierarchyWithInstancesFile(indicesDirectory),
                StorePaths.sortedResourcesIndexFile(indicesDirectory),
                StorePaths.rdfCollectionIndexFile(indicesDirectory)
        );
        // Any existence failure is replaced by one generic ConfigurationException naming the
        // '--clean' remedy. The first missing file stops the loop, so the message does not say
        // which file was absent.
        try {
            for (Path file : files) {
                PathValidator.validatePaths(file, FileUtils2::checkExists);
            }
        }
        catch (ConfigurationException e) {
            throw new ConfigurationException("The provided SemStore indices directory does not contain all required files to start SemSpect. Consider generating the indices anew ('--clean' flag in terminal application).");
        }

        // Readability failures propagate unchanged, with PathValidator's own message.
        for (Path file : files) {
            PathValidator.validatePaths(file, FileUtils2::checkReadable);
        }
    }
}
