package de.cybenix.semspect.server.core.util.validation.config;

import de.cybenix.utils.FileUtils2;

/**
 * Checks that the given path or paths are directories.
 */
public class DirectoryVerifier implements Verifier {

    private final Object path;

    public DirectoryVerifier(Object path) {
        this.path = path;
    }

    @Override
    public void verify() {
        // Every path found must be a directory; null is skipped.
        PathValidator.validateAll(path, FileUtils2::checkDirectory);
    }

}
