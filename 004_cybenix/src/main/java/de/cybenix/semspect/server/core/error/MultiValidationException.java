package de.cybenix.semspect.server.core.error;

import java.util.List;

/**
 * Configuration failure over several settings at once; keeps the offending settings' names and
 * their values in the same order, so handlers can report both.
 */
public class MultiValidationException extends ConfigurationException {

	private final List<String> fields;
	private final List<?> values;

	public MultiValidationException(String message, List<String> fields, List<?> values) {
		super(message);
		this.fields = fields;
		this.values = values;
	}

	public List<String> getFields() {
		return fields;
	}

	public List<?> getValues() {
		return values;
	}
}
