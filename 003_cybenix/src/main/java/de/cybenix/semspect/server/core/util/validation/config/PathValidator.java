/*
 * Applies one file check to a path given as a Path, a String, or a collection nesting either,
 * skipping null, and turns the utility's FileCheckException into a ConfigurationErrorException.
 */
package de.cybenix.semspect.server.core.util.validation.config;

import de.cybenix.semspect.server.core.exception.ConfigurationErrorException;
import de.cybenix.utils.FileCheckException;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;

public interface PathValidator {

    void validate(Path path) throws FileCheckException;

    static void validateAll(Object path, PathValidator validator) {
        // Null values, including null collection elements, pass silently.
        if (path == null) {
            return;
        }
        // Each element is handled recursively, so a list of lists of strings works.
        if (path instanceof Collection<?>) {
            ((Collection<?>) path).forEach(e -> validateAll(e, validator));
        }
        if (path instanceof Path) {
            Path p = (Path) path;

            try {
                validator.validate(p);
            } catch (FileCheckException e) {
                // Only the message of the FileCheckException is kept.
                throw new ConfigurationErrorException(e.getMessage());
            }
        }
        // Strings are turned into a Path and run through the Path branch; values of any other type
        // are ignored.
        if (path instanceof String) {
            String s = (String) path;

            validateAll(Paths.get(s), validator);
        }
    }
}
