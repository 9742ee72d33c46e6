/*
 * Checks that the license's session keep-alive time is longer than its expiration warning lead
 * time. Depending on the ErrorMode it throws, or it logs a warning and sets the warning time to 0
 * to switch that feature off. In the correcting mode the passed Configuration is changed in place,
 * so callers see the fixed value afterwards.
 */
package de.cybenix.semspect.server.core.util.validation.config;

import de.cybenix.semspect.server.core.exception.ConfigurationErrorException;
import de.cybenix.semspect.server.core.exception.UnexpectedStateException;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.server.Configuration;

import org.tinylog.Logger;

public class KeepAliveVerifier implements ConfigurationVerifier {

    private final ErrorMode mode;

    public KeepAliveVerifier(ErrorMode mode) {
        this.mode = mode;
    }

    public void checkKeepAlive(Configuration configuration) {
        int warnBeforeSessionInMinutes = configuration.getLicense().getWarnBeforeSessionExpirationMinutes();
        int sessionAliveInMinutes = configuration.getLicense().getSessionKeepAliveMinutes();
        // check consistency of license config
        if (warnBeforeSessionInMinutes < sessionAliveInMinutes) return;
        String error = "license->session-keep-alive-in-minutes has to be greater than license->warn-before-session-in-minutes . "
                + "license->session-keep-alive-in-minutes is " + sessionAliveInMinutes + ". "
                + "license->warn-before-session-in-minutes is " + warnBeforeSessionInMinutes + ".";

        switch (mode) {
            // The message is built before the switch so both modes report the same text.
            case THROW_EXCEPTION -> throw new ConfigurationErrorException(error);
            case TRY_CORRECT_VALUES -> {
                Logger.warn(error);
                Logger.warn("Disabling warn-before-session-expiration-feature");
                // Setting 0 makes the pair consistent for any keep-alive of 1 or more, so a second
                // run passes.
                configuration.getLicense().setWarnBeforeSessionExpirationMinutes(0);
            }
            // Reached only for a mode constant not listed above.
            default -> throw new UnexpectedStateException("Unknown mode " + mode);
        }
    }

    @Override
    public void verify(Object argument) {
        checkKeepAlive((Configuration) argument);
    }
}
