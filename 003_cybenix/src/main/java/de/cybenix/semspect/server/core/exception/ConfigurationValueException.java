/*
 * Configuration failure tied to one setting: it records the property name and the rejected value
 * alongside either a message or a wrapped cause.
 */
package de.cybenix.semspect.server.core.exception;

@SuppressWarnings("WeakerAccess")
public class ConfigurationValueException extends ConfigurationErrorException {
    private final String propertyName;
    private final Object propertyValue;

    public ConfigurationValueException(String message, String propertyName, Object propertyValue) {
        super(message);
        this.propertyName = propertyName;
        this.propertyValue = propertyValue;
    }

    /**
     * With a cause, the message becomes cause.toString(). The name and value are still stored, so
     * the setting stays readable even when the text only describes the cause.
     */
    public ConfigurationValueException(Throwable cause, String propertyName, Object propertyValue) {
        super(cause);
        this.propertyName = propertyName;
        this.propertyValue = propertyValue;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public Object getPropertyValue() {
        return propertyValue;
    }
}
