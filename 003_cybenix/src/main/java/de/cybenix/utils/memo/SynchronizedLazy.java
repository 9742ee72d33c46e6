/*
 * Computes the value from the supplier on the first get while holding the object's lock, and
 * returns the stored value afterwards; reset clears it.
 */
package de.cybenix.utils.memo;

import java.util.function.Supplier;

public class SynchronizedLazy<E> implements LazyValue<E> {

  private final Supplier<E> supplier;
  private volatile E value;

  SynchronizedLazy(Supplier<E> supplier) {
    this.supplier = supplier;
  }

  @Override
  public synchronized E get() {
    // A null from the supplier is not kept, so the next get calls the supplier again.
    if (value == null) {
      value = supplier.get();
    }

    return value;
  }

  @Override
  public void reset() {
    // Not synchronized, but the field is volatile, so the next get sees null and recomputes.
    value = null;
  }
}
