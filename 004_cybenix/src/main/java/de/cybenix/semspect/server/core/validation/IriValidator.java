/*
 * Accepts only non-blank strings that java.net.URI can parse. Any other type, including null,
 * fails with ConfigurationException.
 */
package de.cybenix.semspect.server.core.validation;

import de.cybenix.semspect.server.core.error.ConfigurationException;

import java.net.URI;
import java.net.URISyntaxException;

public class IriValidator implements Check {
    private final Object value;

    public IriValidator(Object value) {
        this.value = value;
    }

    @Override
    public void verify() {
        if (value instanceof String str) {
            if (str.isBlank()) {
                throw new ConfigurationException("IRI cannot be null or blank");
            }
            try {
                // The parsed URI is discarded. Only a URISyntaxException matters here, and it
                // becomes a message that quotes the input.
                new URI(str);
            } catch (URISyntaxException e) {
                throw new ConfigurationException("Invalid IRI: '" + str + "'");
            }
        } else {
            throw new ConfigurationException("IRI must be a string.");
        }
    }
}
