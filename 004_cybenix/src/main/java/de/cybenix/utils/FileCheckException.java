/*
 * Checked exception carrying only a message, thrown when a FileUtils2 path check fails.
 */
package de.cybenix.utils;

public class FileCheckException extends Exception {
    public FileCheckException(String message) {
        super(message);
    }
}
