/*
 * Computes the wrapped supplier's value on the first get, keeps it until reset, and recomputes
 * whenever the stored value is null.
 */
package de.cybenix.utils.memo;

import java.util.function.Supplier;

public class LazySupplier<E> implements ResettableSupplier<E> {
  private final Supplier<E> supplier;
  private volatile E value;

  LazySupplier(Supplier<E> supplier) { this.supplier = supplier; }

  @Override
  public synchronized E get() {
    if (value == null) { value = supplier.get(); }
    return value;
  }

  @Override
  public void reset() { value = null; }
}
