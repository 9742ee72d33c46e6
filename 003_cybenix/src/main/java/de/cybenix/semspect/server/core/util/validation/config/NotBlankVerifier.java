/*
 * Fails with a ConfigurationErrorException when a string is empty or holds only whitespace,
 * quoting the value in the message.
 */
package de.cybenix.semspect.server.core.util.validation.config;

import de.cybenix.semspect.server.core.exception.ConfigurationErrorException;

public class NotBlankVerifier implements Verifier {

    private final String value;

    public NotBlankVerifier(String value) {
        this.value = value;
    }

    @Override
    public void verify() {
        // isBlank is true for "" and "   "; a null value is not handled here.
        if (value.isBlank()) {
            throw new ConfigurationErrorException("String can not be blank but was '" + value + "'");
        }
    }
}
