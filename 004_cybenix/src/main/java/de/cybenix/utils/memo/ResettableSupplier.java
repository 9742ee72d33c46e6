/*
 * Supplier with reset; LazySupplier uses reset to drop its stored value.
 */
package de.cybenix.utils.memo;

public interface ResettableSupplier<E> {
  E get();

  void reset();
}
