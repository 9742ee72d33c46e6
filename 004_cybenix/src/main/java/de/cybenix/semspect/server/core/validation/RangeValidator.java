/*
 * Checks that a value, either a Number or text parsed as a long, lies above min and at most max.
 * Every ConfigurationException names the setting.
 */
package de.cybenix.semspect.server.core.validation;

import de.cybenix.semspect.server.core.error.ConfigurationException;

public class RangeValidator implements Check {
    private final String name;
    private final Object value;
    private final long min;
    private final long max;

    public RangeValidator(String name, Object value, long min, long max) {
        this.name = name;
        this.value = value;
        this.min = min;
        this.max = max;
    }

    @Override
    public void verify() {
        if (value == null) {
            throw new ConfigurationException(name + " cannot be null.");
        }

        long numericValue;
        try {
            // Numbers are truncated by longValue, so 2.9 counts as 2. Other types go through
            // toString, so "10" parses while "1e3" or " 10" fail.
            if (value instanceof Number num) {
                numericValue = num.longValue();
            } else {
                numericValue = Long.parseLong(value.toString());
            }
        } catch (NumberFormatException e) {
            throw new ConfigurationException("%s must be a valid number. Received: '%s'".formatted(name, value));
        }


        // With min 0 and max 100: 0 fails, 1 and 100 pass, and 101 fails.
        if (numericValue <= min) {
            throw new ConfigurationException("%s must be strictly greater than %s. Received: %s".formatted(name, min, numericValue));
        } else if (numericValue > max) {
            throw new ConfigurationException("%s must be %s or less. Received: %s".formatted(name, max, numericValue));
        }
    }
}
