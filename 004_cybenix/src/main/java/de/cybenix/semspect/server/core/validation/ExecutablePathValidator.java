/*
 * Passes each path in a value (a Path, a String or a nested collection of them) to
 * FileUtils2.checkExists.
 */
package de.cybenix.semspect.server.core.validation;

import de.cybenix.utils.FileUtils2;

public class ExecutablePathValidator implements Check {
    private final Object value;

    public ExecutablePathValidator(Object value) {
        this.value = value;
    }

    @Override
    public void verify() {
        PathValidator.validatePaths(value, FileUtils2::checkExists);
    }
}
