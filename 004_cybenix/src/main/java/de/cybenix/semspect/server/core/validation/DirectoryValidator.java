/*
 * Walks every path in a value through PathValidator.validatePaths. A missing directory is created,
 * and an existing path is checked for being a readable, writable directory.
 */
package de.cybenix.semspect.server.core.validation;

import de.cybenix.utils.FileCheckException;
import de.cybenix.utils.FileUtils2;

import java.io.IOException;
import java.nio.file.Files;

public class DirectoryValidator implements Check {
    private final Object path;

    public DirectoryValidator(Object path) {
        this.path = path;
    }

    @Override
    public void verify() {
        PathValidator.validatePaths(path, pathValidator());
    }

    private PathValidator pathValidator() {
        return path -> {
            // An existing path goes through checkDirectory, checkReadable and checkWritable in
            // that order, and the first of them to throw stops the rest.
            if (Files.exists(path)) {
                FileUtils2.checkDirectory(path);
                FileUtils2.checkReadable(path);
                FileUtils2.checkWritable(path);
            } else {
                try {
                    // createDirectories also makes missing parents. An IOException here becomes a
                    // FileCheckException, which validatePaths turns into a ConfigurationException.
                    Files.createDirectories(path);
                } catch (IOException e) {
                    throw new FileCheckException("Can't create directory " + path.toAbsolutePath());
                }
            }
        };
    }
}
