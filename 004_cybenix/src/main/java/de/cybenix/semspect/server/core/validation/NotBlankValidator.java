/*
 * Rejects a null, empty or whitespace-only string with ConfigurationException.
 */
package de.cybenix.semspect.server.core.validation;

import de.cybenix.semspect.server.core.error.ConfigurationException;

public class NotBlankValidator implements Check {
    private final String value;

    public NotBlankValidator(String value) {
        this.value = value;
    }

    @Override
    public void verify() {
        if (value == null || value.isBlank()) {
            // The message quotes the value, so a null value shows as 'null'.
            throw new ConfigurationException("String can not be blank but was '" + value + "'");
        }
    }
}
