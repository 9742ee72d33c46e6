/*
 * Fails with a ConfigurationErrorException when the held value is null; any other value, even
 * empty, passes.
 */
package de.cybenix.semspect.server.core.util.validation.config;

import de.cybenix.semspect.server.core.exception.ConfigurationErrorException;

public class NotNullVerifier implements Verifier {

    private final Object value;

    public NotNullVerifier(Object value) {
        this.value = value;
    }

    @Override
    public void verify() {
        if (value == null) {
            throw new ConfigurationErrorException("Value can't be null");
        }
    }

}
