/*
 * Value source with get and reset; SynchronizedLazy implements it by computing on first get and
 * clearing on reset.
 */
package de.cybenix.utils.memo;

public interface LazyValue<E> {

  E get();

  void reset();

}
