/*
 * Reads an int from a server Configuration through the extractor and fails with
 * ConfigurationException when it is zero or negative. The message names the setting and the
 * minimum.
 */
package de.cybenix.semspect.server.core.validation;

import de.cybenix.semspect.server.core.error.ConfigurationException;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.server.Configuration;

import java.util.function.Function;

public class PositiveIntValidator implements ConfigurationValidator {

    private final String name;
    private final int minimum;
    private final Function<Configuration, Integer> extractor;

    public PositiveIntValidator(String name, int minimum, Function<Configuration, Integer> extractor) {
        this.name = name;
        this.minimum = minimum;
        this.extractor = extractor;
    }

    public void checkPositive(Configuration configuration) {
        // For example, 0 and -5 fail while 1 passes. A null from the extractor throws
        // NullPointerException on unboxing.
        if (extractor.apply(configuration) <= 0) {
            throw new ConfigurationException(name + " must be greater than " + minimum);
        }
    }

    @Override
    public void verify(Object obj) {
        checkPositive((Configuration) obj);
    }

}
