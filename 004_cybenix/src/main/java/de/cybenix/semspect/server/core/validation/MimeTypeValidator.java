/*
 * Accepts strings of the form type/subtype as matched by a fixed pattern. Non-strings, null and
 * blank strings fail with ConfigurationException.
 */
package de.cybenix.semspect.server.core.validation;

import de.cybenix.semspect.server.core.error.ConfigurationException;

import java.util.regex.Pattern;

public class MimeTypeValidator implements Check {
    /**
     * The type allows letters, digits and hyphens, and the subtype also allows dots and plus. So
     * application/vnd.api+json passes, while parameters such as ;charset=utf-8, or any space,
     * fail.
     */
    private static final Pattern mimeTypePattern = Pattern.compile("^[a-zA-Z0-9-]+/[a-zA-Z0-9.+-]+$");
    private final Object value;

    public MimeTypeValidator(Object value) {
        this.value = value;
    }

    @Override
    public void verify() {
        if (value instanceof String str) {
            if (str.isBlank()) {
                throw new ConfigurationException("MIME type cannot be blank.");
            }
            if (!mimeTypePattern.matcher(str).matches()) {
                throw new ConfigurationException("Invalid MIME type format: '" + str + "'. Expected format is 'type/subtype' (e.g., 'image/png').");
            }
        } else {
            throw new ConfigurationException("MIME type must be a string.");
        }
    }
}
