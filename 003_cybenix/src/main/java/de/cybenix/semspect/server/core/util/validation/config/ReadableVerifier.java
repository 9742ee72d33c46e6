package de.cybenix.semspect.server.core.util.validation.config;

import de.cybenix.utils.FileUtils2;

/**
 * Checks that the given path or paths can be read.
 */
public class ReadableVerifier implements Verifier {

    private final Object path;

    public ReadableVerifier(Object path) {
        this.path = path;
    }

    @Override
    public void verify() {
        // Every path found must be readable; null is skipped.
        PathValidator.validateAll(path, FileUtils2::checkReadable);
    }

}
