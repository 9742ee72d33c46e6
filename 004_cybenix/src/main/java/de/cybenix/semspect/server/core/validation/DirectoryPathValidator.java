/*
 * Passes each path in a value (a Path, a String or a nested collection of them) to
 * FileUtils2.checkWritable.
 */
package de.cybenix.semspect.server.core.validation;

import de.cybenix.utils.FileUtils2;

public class DirectoryPathValidator implements Check {
    private final Object value;

    public DirectoryPathValidator(Object value) {
        this.value = value;
    }

    @Override
    public void verify() {
        PathValidator.validatePaths(value, FileUtils2::checkWritable);
    }
}
