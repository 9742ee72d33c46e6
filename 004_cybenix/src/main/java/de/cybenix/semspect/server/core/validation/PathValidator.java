/*
 * Defines a single-path check that may throw FileCheckException. Its static walker applies one
 * such check to every path in a value and converts each failure into a ConfigurationException.
 */
package de.cybenix.semspect.server.core.validation;

import de.cybenix.semspect.server.core.error.ConfigurationException;
import de.cybenix.utils.FileCheckException;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;

public interface PathValidator {
    void validate(Path path) throws FileCheckException;

    static void validatePaths(Object path, PathValidator validator) {
        if (path == null) {
            return;
        }
        // Collections are walked recursively, so nested collections work. Null elements and values
        // that are not a Path, String or collection are skipped without error.
        if (path instanceof Collection<?> collection) {
            collection.forEach(p -> validatePaths(p, validator));
        }
        if (path instanceof Path p) {
            try {
                validator.validate(p);

            } catch (FileCheckException e) {
                throw new ConfigurationException(e.getMessage());
            }
        }
        if (path instanceof String p) {
            validatePaths(Paths.get(p), validator);
        }
    }

}
