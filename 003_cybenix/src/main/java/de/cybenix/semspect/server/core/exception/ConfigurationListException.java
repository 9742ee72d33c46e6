/*
 * Configuration failure carrying two lists, names and values. Both are stored as passed, with no
 * copying and no check that their lengths match, so pairing them up is left to whoever reads them.
 */
package de.cybenix.semspect.server.core.exception;

import java.util.List;

@SuppressWarnings("unused")
public class ConfigurationListException extends ConfigurationErrorException {
    private final List<String> names;
    private final List<Object> values;

    public ConfigurationListException(String message, List<String> names, List<Object> values) {
        super(message);
        this.names = names;
        this.values = values;
    }

    public List<String> getNames() {
        return names;
    }

    public List<Object> getValues() {
        return values;
    }
}
