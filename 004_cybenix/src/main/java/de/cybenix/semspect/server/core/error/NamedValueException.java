/*
 * Configuration exception that pairs a label with its value. It can be built from either a message
 * or a cause, and both label and value are exposed through getters.
 */
package de.cybenix.semspect.server.core.error;

public class NamedValueException extends ConfigurationException {

	private final String label;
	private final Object value;

	public NamedValueException(String message, String label, Object value){
		super(message);
		this.label = label;
		this.value = value;
	}

	public NamedValueException(Throwable cause, String label, Object value) {
		super(cause);
		this.label = label;
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public Object getValue() {
		return value;
	}
}
