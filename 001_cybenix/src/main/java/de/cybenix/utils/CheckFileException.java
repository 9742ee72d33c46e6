/*
 * Checked exception carrying the failure message of a FileUtils path check.
 */
package de.cybenix.utils;

public class CheckFileException extends Exception{
    public CheckFileException(String message) {
        super(message);
    }
}
