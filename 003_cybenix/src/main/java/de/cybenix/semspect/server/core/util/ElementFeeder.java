package de.cybenix.semspect.server.core.util;

import java.util.Collection;
import java.util.function.Consumer;

/**
 * For a given value object, tries to feed all the contained elements into the consumer. If the value is a collection
 * or an array (of objects or of primitives), all of its elements are submitted to the consumer and true is returned;
 * for any other value nothing is submitted and false is returned.
 */
public class ElementFeeder {

	private final Consumer<Object> consumer;

	public ElementFeeder(Consumer<Object> consumer) {
		this.consumer = consumer;
	}

	@SuppressWarnings("SuspiciousMethodCalls")
	public boolean feedElements(Object object) {
		// Collections are checked first. A Map is not a Collection, so it falls through and
		// returns false.
		if (object instanceof Collection) {
			((Collection<?>) object).forEach(consumer);
			return true;
		}

		//Map all the objects out of arrays
		if (object instanceof Object[]) {
			// This branch covers arrays of every reference type. Nested arrays are passed on as
			// single elements, not flattened.
			for (Object element : (Object[]) object) {
				consumer.accept(element);
			}
			return true;
		}

		//Map all the values from primitive arrays
		if (object instanceof boolean[]) {
			// Primitive arrays are not Object[], so each primitive type needs its own branch that
			// boxes its elements.
			for (boolean element : (boolean[]) object) {
				consumer.accept(element);
			}
			return true;
		}

		if (object instanceof byte[]) {
			for (byte element : (byte[]) object) {
				consumer.accept(element);
			}
			return true;
		}

		if (object instanceof short[]) {
			for (short element : (short[]) object) {
				consumer.accept(element);
			}
			return true;
		}

		if (object instanceof int[]) {
			for (int element : (int[]) object) {
				consumer.accept(element);
			}
			return true;
		}

		if (object instanceof long[]) {
			for (long element : (long[]) object) {
				consumer.accept(element);
			}
			return true;
		}

		if (object instanceof float[]) {
			for (float element : (float[]) object) {
				consumer.accept(element);
			}
			return true;
		}

		if (object instanceof double[]) {
			for (double element : (double[]) object) {
				consumer.accept(element);
			}
			return true;
		}

		if (object instanceof char[]) {
			for (char element : (char[]) object) {
				consumer.accept(element);
			}
			return true;
		}

		// Null also ends here, because instanceof is false for null.
		return false;
	}
}
