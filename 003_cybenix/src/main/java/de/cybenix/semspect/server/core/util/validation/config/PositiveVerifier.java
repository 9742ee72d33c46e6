/*
 * Reads one integer from a server Configuration through a getter and rejects it when it is not
 * above zero, naming the setting in the error.
 */
package de.cybenix.semspect.server.core.util.validation.config;

import de.cybenix.semspect.server.core.exception.ConfigurationErrorException;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.server.Configuration;

import java.util.function.Function;

public class PositiveVerifier implements ConfigurationVerifier {

    private final String name;
    private final int minimum;
    private final Function<Configuration, Integer> valueGetter;

    public PositiveVerifier(String name, int minimum, Function<Configuration, Integer> valueGetter) {
        this.name = name;
        this.minimum = minimum;
        this.valueGetter = valueGetter;
    }

    public void checkPositive(Configuration configuration) {
        // The comparison is against zero: 0 and -5 fail, 1 passes.
        if (valueGetter.apply(configuration) <= 0) {
            throw new ConfigurationErrorException(name + " must be greater than " + minimum);
        }
    }

    @Override
    public void verify(Object argument) {
        // A non-Configuration argument fails with a ClassCastException.
        checkPositive((Configuration) argument);
    }

}
