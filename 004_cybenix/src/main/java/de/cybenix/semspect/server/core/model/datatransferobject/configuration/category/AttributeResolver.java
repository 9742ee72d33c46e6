/*
 * Holds a list of regular-expression strings as a configuration value, with equality and hashing
 * based on that list alone.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.configuration.category;

import de.cybenix.utils.obfuscation.SerializedConfiguration;

import java.util.List;
import java.util.Objects;

public class AttributeResolver implements SerializedConfiguration {

    List<String> regex;

    public List<String> getRegex() {
        return regex;
    }

    public AttributeResolver setRegex(List<String> regex) {
        this.regex = regex;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        // Classes must match exactly, so a subclass instance never equals an AttributeResolver,
        // and two resolvers with null lists compare equal through Objects.equals.
        if (o == null || getClass() != o.getClass()) return false;
        AttributeResolver resolver = (AttributeResolver) o;
        return Objects.equals(regex, resolver.regex);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(regex);
    }
}
