/*
 * Default methods let an implementing object test and cast itself to a given class, or throw a
 * caller-supplied throwable when it is not an instance.
 */
package de.cybenix.utils.common.cast;

import java.util.function.Supplier;

public interface Castable {
  default <T> boolean isInstanceOf(Class<T> type) {
    return type.isInstance(this);
  }

  default <T> T castTo(Class<T> type) {
    return type.cast(this);
  }

  default <T, E extends Throwable> T castOrThrow(Class<T> type, Supplier<E> exceptionSupplier) {
    if (isInstanceOf(type)) {
      return castTo(type);
    } else {
      throw Castable.rethrow$(exceptionSupplier.get());
    }
  }

  // Throws the given throwable without declaring it as checked exception.
  @SuppressWarnings({"TypeParameterExplicitlyExtendsThrowable", "ProhibitedExceptionDeclared"})
  static <T extends Throwable> RuntimeException rethrow$(Throwable e) throws T {
    // The cast to T is erased at runtime, so any throwable, checked or not, propagates; the
    // RuntimeException return type only lets callers write throw, and the method never returns
    // normally.
    throw (T) e;
  }
}
