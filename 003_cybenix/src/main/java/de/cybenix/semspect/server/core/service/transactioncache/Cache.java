/*
 * Contract for a workspace cache of identified entries whose reads and writes run inside
 * CacheTransactions, with reload rebuilding it from storage.
 */
package de.cybenix.semspect.server.core.service.transactioncache;

import de.cybenix.semspect.server.core.component.Module;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.utils.transaction.Registry;

import java.util.Collection;

public interface Cache<T> extends Module, Registry<CacheTransaction> {

    Collection<T> values();
    Collection<T> activeValues();
    T get(Identifier id);
    void put(Identifier id, T entry);
    void replace(Identifier id, T entry);
    T remove(Identifier id);
    boolean containsKey(Identifier id);

    void reload();
}
