/*
 * Fails with ConfigurationException when the given collection has no elements.
 */
package de.cybenix.semspect.server.core.validation;

import de.cybenix.semspect.server.core.error.ConfigurationException;

import java.util.Collection;

public class NonEmptyValidator implements Check {
    private final Collection<?> collection;

    public NonEmptyValidator(Collection<?> collection) {
        this.collection = collection;
    }

    @Override
    public void verify() {
        // A null collection throws NullPointerException here instead of ConfigurationException.
        if (collection.isEmpty()) {
            throw new ConfigurationException("List can't be empty");
        }
    }
}
