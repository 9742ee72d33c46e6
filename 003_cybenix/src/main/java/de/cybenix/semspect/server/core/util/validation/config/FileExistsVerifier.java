/*
 * Runs FileUtils2.checkExists over a Path, a String or a nested collection of them, with failures
 * raised as ConfigurationErrorException by PathValidator.
 */
package de.cybenix.semspect.server.core.util.validation.config;

import de.cybenix.utils.FileUtils2;

/**
 * Checks that the given path or paths exist.
 */
public class FileExistsVerifier implements Verifier {

    private final Object path;

    public FileExistsVerifier(Object path) {
        this.path = path;
    }

    @Override
    public void verify() {
        PathValidator.validateAll(
                this.path,
                FileUtils2::checkExists);
    }
}
