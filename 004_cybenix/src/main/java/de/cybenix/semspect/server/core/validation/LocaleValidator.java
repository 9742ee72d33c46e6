/*
 * Accepts a non-blank string that is either the wildcard * or a well-formed BCP 47 language tag,
 * as judged by Locale.Builder. Null, non-strings and blank strings all fail with the same message.
 */
package de.cybenix.semspect.server.core.validation;

import de.cybenix.semspect.server.core.error.ConfigurationException;

import java.util.IllformedLocaleException;
import java.util.Locale;

public class LocaleValidator implements Check {
    private final Object value;

    public LocaleValidator(Object value) {
        this.value = value;
    }

    @Override
    public void verify() {
        if (value instanceof String str) {
            if (str.isBlank()) {
                throw new ConfigurationException("Locale must be a non-blank string.");
            }

            if ("*".equals(str)) {
                return;
            }
            try {
                // The builder throws on ill-formed tags: for example, en_US with an underscore
                // fails while en-US passes.
                new Locale.Builder().setLanguageTag(str).build();
            } catch (IllformedLocaleException e) {
                throw new ConfigurationException("Invalid locale tag: '" + str + "'");
            }
        } else {
            throw new ConfigurationException("Locale must be a non-blank string.");
        }
    }
}
