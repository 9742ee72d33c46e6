/*
 * Guava cache loader that builds PredicateData for a set of predicate names by delegating to its
 * ResourceExplorer; the explorer's cache calls load on every miss or expiry.
 */
package de.cybenix.semspect.store.exploration.resource.table;

import com.google.common.cache.CacheLoader;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class ResourceSetLoader extends CacheLoader<Set<String>, PredicateData> {
    final ResourceExplorer explorer;

    ResourceSetLoader(ResourceExplorer explorer) {
        this.explorer = explorer;
    }

    @NotNull @Override public PredicateData load(@NotNull Set<String> key) {
        return explorer.buildPredicateData(key);
    }
}
