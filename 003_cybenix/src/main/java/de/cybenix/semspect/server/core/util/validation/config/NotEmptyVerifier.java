/*
 * Fails with a ConfigurationErrorException when the given collection holds no elements.
 */
package de.cybenix.semspect.server.core.util.validation.config;

import de.cybenix.semspect.server.core.exception.ConfigurationErrorException;

import java.util.Collection;

public class NotEmptyVerifier implements Verifier {

    private final Collection<?> items;

    public NotEmptyVerifier(Collection<?> items) {
        this.items = items;
    }

    @Override
    public void verify() {
        // The check only looks at size; a collection holding only nulls still passes.
        if (items.isEmpty()) {
            throw new ConfigurationErrorException("List can't be empty");
        }
    }
}
