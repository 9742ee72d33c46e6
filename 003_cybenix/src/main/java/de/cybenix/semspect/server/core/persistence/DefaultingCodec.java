/*
 * Wraps another codec and changes only deserialize. An EmptyDataException from the delegate, or
 * any subclass of it, is replaced by a value from the supplier. serialize and extractVersion go
 * straight to the delegate.
 */
package de.cybenix.semspect.server.core.persistence;

import de.cybenix.semspect.server.core.exception.EmptyDataException;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

import java.util.function.Supplier;

/**
 * Fallback implementation for a codec on empty data.
 *
 * @param <T> the type of DTO to use
 */
class DefaultingCodec<T extends DataTransferObject> implements FormatCodec<T> {

  final FormatCodec<T> delegate;
  final Supplier<T> fallback;

  DefaultingCodec(FormatCodec<T> delegate, Supplier<T> fallback) {
    this.delegate = delegate;
    this.fallback = fallback;
  }

  /** {@inheritDoc} */
  @Override
  public String serialize(T obj, long timestamp) {
    return delegate.serialize(obj,timestamp);
  }

  /** {@inheritDoc} */
  @Override
  public T deserialize(String input) {
    try {
      return delegate.deserialize(input);
    }
    catch (EmptyDataException empty) {
      // The supplier is called again on every empty read, so each call may return a new object.
      // extractVersion has no such guard, and an EmptyDataException from it propagates.
      return fallback.get();
    }
  }

  /** {@inheritDoc} */
  @Override
  public long extractVersion(String source) {
    return delegate.extractVersion(source);
  }
}
