/*
 * Rejects a null value with ConfigurationException. Any non-null object passes, including an empty
 * string.
 */
package de.cybenix.semspect.server.core.validation;

import de.cybenix.semspect.server.core.error.ConfigurationException;

public class NotNullValidator implements Check {
    private final Object value;

    public NotNullValidator(Object value) {
        this.value = value;
    }

    @Override
    public void verify() {
        if (value == null) {
            throw new ConfigurationException("Value can't be null");
        }
    }
}
