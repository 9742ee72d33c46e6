/*
 * Chooses whether an inconsistent setting fails validation or is corrected with a warning.
 */
package de.cybenix.semspect.server.core.util.validation.config;

public enum ErrorMode {
    THROW_EXCEPTION,
    TRY_CORRECT_VALUES
}
