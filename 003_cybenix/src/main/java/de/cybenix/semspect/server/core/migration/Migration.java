package de.cybenix.semspect.server.core.migration;

/**
 * Converts an IN in the getFromVersion format to an OUT in the getToVersion format.
 */
public interface Migration<IN,OUT> {

    long getFromVersion();
    long getToVersion();

    OUT migrate(IN in);
}
