package de.cybenix.semspect.server.core.util.validation.config;

import de.cybenix.utils.FileUtils2;

/**
 * Checks that the given path or paths can be written.
 */
public class WritableVerifier implements Verifier {

    private final Object path;

    public WritableVerifier(Object path) {
        this.path = path;
    }

    @Override
    public void verify() {
        // Every path found must be writable; null is skipped.
        PathValidator.validateAll(path, FileUtils2::checkWritable);
    }

}
