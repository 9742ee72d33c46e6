/*
 * Default methods let an implementing object test and cast itself to a given class, or throw a
 * caller-supplied exception when it is not an instance.
 */
package de.cybenix.utils.cast;

import java.util.function.Supplier;

public interface Castable {
	default <T> boolean isInstanceOf(Class<T> clazz) {
		return clazz.isInstance(this);
	}

	default <T> T castTo(Class<T> clazz) {
		return clazz.cast(this);
	}

	
	default <T, E extends Throwable> T orThrow(Class<T> clazz, Supplier<E> exceptionSupplier) {
		try {
			if (isInstanceOf(clazz)) {
				return castTo(clazz);
			}

			throw exceptionSupplier.get();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * The unchecked cast to T lets orThrow throw checked exceptions without declaring them.
	 */
	@SuppressWarnings("unchecked")
	private static  <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
		throw (T) e;
	}
}
