/*
 * Selects whether a failed check throws or corrects the offending value.
 */
package de.cybenix.semspect.server.core.validation;

public enum ErrorMode {
    THROW_EXCEPTION,
    TRY_CORRECT_VALUES
}
