/*
 * Supplies the predecessor cache of ExplorationCache on a miss. It computes the center with
 * predecessor through the owning cache at a fixed limit of 1000, the same value as the default
 * limit under which that cache is used.
 */
package de.cybenix.semspect.store.exploration;

import com.google.common.cache.CacheLoader;

import de.cybenix.semspect.store.exploration.traversal.Exploration;
import de.cybenix.semspect.store.query.tree.GroupTreeNode;

import org.jetbrains.annotations.NotNull;

class PredecessorCacheLoader extends CacheLoader<GroupTreeNode, Exploration> {
    final ExplorationCache owner;

    PredecessorCacheLoader(ExplorationCache cache) {
        this.owner = cache;
    }

    @NotNull
    public Exploration loadPredecessorCenter(@NotNull GroupTreeNode key) {
        return owner.computeCenterWithPredecessor(key, 1000);
    }

    @NotNull
    @Override
    public Exploration load(@NotNull GroupTreeNode key) {
        return loadPredecessorCenter(key);
    }

}
