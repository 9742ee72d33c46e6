/*
 * Versioned store holding one value per UserScopedId, with put, get, remove and clear.
 */
package de.cybenix.semspect.server.core.persistence;

import de.cybenix.semspect.server.core.model.UserScopedId;

public interface KeyedStore<T> extends Versioned {
  void put(UserScopedId key, T data);

  T get(UserScopedId key);

  void remove(UserScopedId key);

  void clear();
}
