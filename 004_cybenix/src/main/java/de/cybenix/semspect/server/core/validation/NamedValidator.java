/*
 * Wraps any SingleVerifier so that a failure is rethrown as a NamedValueException. That exception
 * carries the setting's name and value along with the original exception.
 */
package de.cybenix.semspect.server.core.validation;

import de.cybenix.semspect.server.core.error.NamedValueException;
import de.cybenix.semspect.server.core.support.verification.SingleVerifier;

public class NamedValidator implements Check {
    private final String name;
    private final Object value;
    private final SingleVerifier<?> validator;

    public NamedValidator(String name, Object value, SingleVerifier<?> validator) {
        this.name = name;
        this.value = value;
        this.validator = validator;
    }

    @Override
    public void verify() {
        try {
            // Catches any RuntimeException, not only ConfigurationException, so each unchecked
            // failure gets the name attached.
            validator.verify();
        } catch (RuntimeException e) {
            throw new NamedValueException(e, name, value);
        }
    }
}
