/*
 * Lists the startup modes read from semspect.rdf.mode, matched case-insensitively through
 * toUpperCase and valueOf.
 */
package de.cybenix.semspect.server.backend.rdf.configuration;

public enum StartupMode {
    GENERATE,
    LOAD,
    SMART,
    CACHED;

    public static boolean isSupportedStartupMode(String value) {
        try {
            valueOf(value.toUpperCase());
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
