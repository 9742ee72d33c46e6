package de.cybenix.semspect.server.core.persistence;

/**
 * A store whose content is saved with a format version and a timestamp, and can be backed up.
 */
public interface Versioned {

    /**
     * The format version of the saved content.
     */
    long loadVersion();

    /**
     * When the saved content was last written.
     */
    long getTimestamp();

    /**
     * Copies the saved content aside and returns where the copy is.
     */
    String createBackup();
}
