package de.cybenix.semspect.server.core.util.validation.config;

import de.cybenix.semspect.server.core.exception.ConfigurationValueException;
import de.cybenix.semspect.server.core.validation.Verifiable;

/**
 * Wraps a {@link Verifiable} into a
 * {@link Verifier} by directly wrapping any runtime exception into
 * a {@link ConfigurationValueException} carrying the name and the value.
 */
public class NamedVerifier implements Verifier {

    private final String name;
    private final Object value;
    private final Verifiable<?> verifier;

    public NamedVerifier(String name, Object value, Verifiable<?> verifier) {
        this.name = name;
        this.value = value;
        this.verifier = verifier;
    }

    @Override
    public void verify() {
        try {
            // Only runtime exceptions are wrapped. Each one is reported with this verifier's name
            // and value.
            verifier.verify();
        } catch (RuntimeException e) {
            throw new ConfigurationValueException(e, name, value);
        }
    }

}
