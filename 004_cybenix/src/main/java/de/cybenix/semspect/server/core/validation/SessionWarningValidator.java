/*
 * Requires the warning lead time before session expiry to be shorter than the session keep-alive,
 * both measured in minutes. In THROW_EXCEPTION mode a violation throws ConfigurationException. In
 * TRY_CORRECT_VALUES mode it logs warnings and sets the warning minutes to 0, which mutates the
 * configuration that was passed in.
 */
package de.cybenix.semspect.server.core.validation;

import de.cybenix.semspect.server.core.error.ConfigurationException;
import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.server.Configuration;

import org.tinylog.Logger;

public class SessionWarningValidator implements ConfigurationValidator {

    private final ErrorMode errorMode;

    public SessionWarningValidator(ErrorMode errorMode) {

        this.errorMode = errorMode;
    }

    public void checkSessionWarning(Configuration configuration) {
        int warnBeforeSessionExpirationMinutes = configuration.getLicense().getWarnBeforeSessionExpirationMinutes();
        int sessionKeepAlive = configuration.getLicense().getSessionKeepAliveMinutes();

        // Only strictly less passes: keep-alive 30 with a warning of 5 is fine, but a warning of
        // 30 or more with keep-alive 30 is a violation.
        if (warnBeforeSessionExpirationMinutes < sessionKeepAlive) {
            return;
        }

        var message =
                "license->session-keep-alive-in-minutes has to be greater than license->warn-before-session-in-minutes" +
                        " . license->session-keep-alive-in-minutes is " + sessionKeepAlive +
                        ". license->warn-before-session-in-minutes is " + warnBeforeSessionExpirationMinutes + ".";

        switch (errorMode) {
            case THROW_EXCEPTION -> throw new ConfigurationException(message);
            case TRY_CORRECT_VALUES -> {
                Logger.warn(message);
                Logger.warn("Disabling warn-before-session-expiration-feature");

                // With the warning at 0 and a positive keep-alive, running this check again
                // passes.
                configuration.getLicense().setWarnBeforeSessionExpirationMinutes(0);
            }
            default -> throw new ServerError("Unknown mode " + errorMode);
        }
    }

    @Override
    public void verify(Object obj) {
        checkSessionWarning((Configuration) obj);
    }

}
