/*
 * Enumerates the startup modes, each flagged internal or not; CACHED is the only internal one, so
 * the end-user list holds GENERATE, LOAD and SMART.
 */
package de.cybenix.semspect.server.backend.rdf.configuration;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public enum StartupMode {
    GENERATE(false), LOAD(false), SMART(false), CACHED(true);

    private final boolean internal;

    StartupMode(boolean internal) {
        this.internal = internal;
    }

    /**
     * The match ignores case, so "load" and "Load" return true while an unknown name returns
     * false; a null argument throws NullPointerException from toUpperCase, which is not caught.
     */
    public static boolean isSupportedStartupMode(final String startupMode) {
        try {
            StartupMode.valueOf(startupMode.toUpperCase());
            return true;
        } catch (final IllegalArgumentException e) {
            return false;
        }
    }

    public static List<StartupMode> getModesForEndUser() {
        return Arrays.stream(StartupMode.values())
                .filter(startupMode -> !startupMode.internal).collect(Collectors.toList());
    }
}
