package de.cybenix.semspect.server.core.util.validation.config;

import de.cybenix.utils.FileCheckException;
import de.cybenix.utils.FileUtils2;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Checks that a directory exists or can be created.
 * It directly checks whether the desired directory exists.
 * If it exists then it must be a readable and writable directory.
 * If it does not exist, then it will be tried to be created.
 */
public class CreateDirectoryVerifier implements Verifier {

    private final Object path;

    public CreateDirectoryVerifier(Object path) {
        this.path = path;
    }

    @Override
    public void verify() {
        PathValidator.validateAll(
                this.path,
                directoryChecker());
    }

    /**
     * The lambda parameter is each resolved Path, not the field. An existing path must be a
     * readable, writable directory. A missing one is created together with any missing parents.
     */
    private PathValidator directoryChecker() {
        return path -> {
            if (Files.exists(path)) {
                FileUtils2.checkDirectory(path);
                FileUtils2.checkReadable(path);
                FileUtils2.checkWritable(path);
            } else {
                try {
                    Files.createDirectories(path);
                } catch (IOException io) {
                    // The IOException's message is not kept. Only the absolute path reaches the
                    // error.
                    throw new FileCheckException("Can't create directory " + path.toAbsolutePath());
                }
            }
        };
    }

}
