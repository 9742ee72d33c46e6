/*
 * Supplies center explorations to the owner's center cache on a miss. A group node that has a
 * predecessor edge is fetched from the owner's predecessor cache and cast to a center exploration.
 * A node without one is computed directly at a limit of 1000.
 */
package de.cybenix.semspect.store.exploration;

import com.google.common.cache.CacheLoader;

import de.cybenix.semspect.store.exploration.traversal.CenterExploration;
import de.cybenix.semspect.store.query.tree.GroupTreeNode;

import java.util.concurrent.ExecutionException;

import org.jetbrains.annotations.NotNull;

class CenterCacheLoader extends CacheLoader<GroupTreeNode, CenterExploration> {
    /**
     * The owning cache, set once in the constructor. Loads reach back into its predecessor cache
     * and its computeCenter method.
     */
    final ExplorationCache owner;

    CenterCacheLoader(ExplorationCache cache) {
        this.owner = cache;
    }

    @NotNull
    public CenterExploration loadCenter(@NotNull GroupTreeNode key) throws ExecutionException {
        if (key.getPredecessorEdge().isPresent()) {
            return (CenterExploration) owner.predecessorCache.get(key);
        } else {
            return owner.computeCenter(key, 1000);
        }
    }

    @NotNull
    @Override
    public CenterExploration load(@NotNull GroupTreeNode key) throws ExecutionException {
        return loadCenter(key);
    }
}
