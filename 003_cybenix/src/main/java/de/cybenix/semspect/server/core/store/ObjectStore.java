/*
 * Common contract for stores of objects of type O that also act as a registry of transactions on
 * O. It covers key resolution, versions, renaming, reload, deletion and reset.
 */
package de.cybenix.semspect.server.core.store;

import de.cybenix.semspect.server.core.component.Module;
import de.cybenix.semspect.server.core.exception.ForeignKeyError;
import de.cybenix.semspect.server.core.id.IdGenerator;
import de.cybenix.semspect.server.core.model.CustomCategoryView;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.utils.transaction.ObjectTransaction;
import de.cybenix.utils.transaction.Registry;

/**
 * Common interface for all stores.
 *
 * @param <O> Object type associated with this store
 */
public interface ObjectStore<O> extends Module, Registry<ObjectTransaction<O>> {
  Identifier resolveKey(CustomCategoryView model);

  long versionOf(CustomCategoryView model);

  void replaceKey(Identifier key, Identifier newKey);

  void reload();

  void delete(Identifier id);

  static void requireExists(Identifier id, IdGenerator<?> generator) {
    // Throws ForeignKeyError when the generator does not match the id, and lets a store check an
    // id before it is used.
    if (!generator.matches(id)) throw new ForeignKeyError(id);
  }

  void reset();
}
