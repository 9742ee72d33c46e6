/*
 * Immutable name/value pair used as a transaction property, created only through of.
 */
package de.cybenix.utils.transaction;

public class NamedProperty implements TransactionProperty {

	private final String name;
	private final Object value;

	private NamedProperty(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public static NamedProperty of(String name, Object value) {
		return new NamedProperty(name,value);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public <T> T cast(Class<T> type) {
		// Throws ClassCastException when the value is not of the given type, and a null value
		// casts to null.
		return type.cast(getValue());
	}
}
