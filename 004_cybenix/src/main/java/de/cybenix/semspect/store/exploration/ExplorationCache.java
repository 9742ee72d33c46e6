/*
 * Caches center explorations of group tree nodes in two Guava loading caches with soft values,
 * both keyed by GroupTreeNode: one holds plain centers and one holds centers with predecessor.
 * Each public method first calls refreshCaches, which empties both caches when the category
 * version, the CTC id set, the settings or the language filter has changed since the previous
 * call. Requests at the default limit with caching enabled go through the caches, whose loaders
 * call back into computeCenter or computeCenterWithPredecessor. Other requests compute directly.
 * Every computation runs a GroupTreeExpander that may reuse centers already cached, and is
 * reported to the session manager as a command.
 */
package de.cybenix.semspect.store.exploration;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;

import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.rdf2.RdfSupport;
import de.cybenix.semspect.store.exploration.setting.ExplorationSettings;
import de.cybenix.semspect.store.exploration.categories.Category2;
import de.cybenix.semspect.store.exploration.resource.table.LanguageFilter;
import de.cybenix.semspect.store.exploration.traversal.CenterExploration;
import de.cybenix.semspect.store.exploration.traversal.Exploration;
import de.cybenix.semspect.store.persistence.ExplorationCommand;
import de.cybenix.semspect.store.filter.CategoryConstraint;
import de.cybenix.semspect.store.filter.Conjunction;
import de.cybenix.semspect.store.query.tree.GroupTreeExpander;
import de.cybenix.semspect.store.query.tree.GroupTreeNode;
import de.cybenix.semspect.store.query.exploration.ExplorationService;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.eclipse.rdf4j.model.IRI;

public class ExplorationCache {
    /**
     * Soft values let the garbage collector drop entries under memory pressure. A dropped entry is
     * simply recomputed by the loader on the next get.
     */
    private final CacheBuilder<Object, Object> centerCacheBuilder = CacheBuilder.newBuilder().softValues();
    private final LoadingCache<GroupTreeNode, CenterExploration> centerCache = centerCacheBuilder
            .build(new CenterCacheLoader(this));
    private final CacheBuilder<Object, Object> predecessorCacheBuilder = CacheBuilder.newBuilder().softValues();
    /**
     * Package-visible so that CenterCacheLoader can serve nodes with a predecessor edge from this
     * cache.
     */
    final LoadingCache<GroupTreeNode, de.cybenix.semspect.store.exploration.traversal.Exploration> predecessorCache
                = predecessorCacheBuilder.build(new PredecessorCacheLoader(this));
    private final long MAX_ENTRIES = 100_000_000L;
    private final ExplorationManager context;
    private final CompactDictionary dictionary;
    private final ExplorationService queryEngine;
    private final StatusReporter timer;
    /**
     * The four fields below are snapshots that refreshCaches compares on each call. knownIds
     * starts as null, and a set never equals null, so the first call always clears both caches.
     */
    private long lastVersion = -1;
    private Set<Long> knownIds = null;
    private ExplorationSettings config = null;
    private LanguageFilter lastSettings = null;
    private final int DEFAULT_LIMIT = 1000;

    public ExplorationCache(ExplorationManager context) {
        this.context = context;
        this.dictionary = context.getDictionary();
        // Built once from the context's components at construction. refreshCaches clears the
        // caches but never rebuilds this service.
        this.queryEngine = new ExplorationService(context.getSettings(), context.getPvIndices(), context.getCtcIndices(), context.getPropertyIndex(), context.getStore().getStringLiteralSortingIndex(), context.getCategoryManager(), context.getStore().getRdfCollectionIndex());
        this.timer = context.getStore().getSessionManager();
    }

    public CenterExploration getCenter(GroupTreeNode group, int limit) {
        refreshCaches();
        // Limits below the default are raised to it. For example, 500 becomes 1000 and may be
        // served from the cache, while 2000 stays 2000 and bypasses the cache.
        limit = Math.max(limit, DEFAULT_LIMIT);
        if (!config.isEnabled() || limit > DEFAULT_LIMIT) {
            return computeCenter(group, limit);
        } else {
            try {
                // A checked failure inside the loader arrives as ExecutionException and is
                // rethrown unchecked.
                return centerCache.get(group);
            } catch (ExecutionException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public Exploration getCenterWithPredecessor(GroupTreeNode group, int limit) {
        refreshCaches();
        limit = Math.max(limit, DEFAULT_LIMIT);
        if (!config.isEnabled() || limit > DEFAULT_LIMIT) {
            return computeCenterWithPredecessor(group, limit);
        } else {
            try {
                return predecessorCache.get(group);
            } catch (ExecutionException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public CenterExploration getExplorationByName(String nameOrIri, int limit) {
        refreshCaches();
        // An id of -1 means the string is not known as an object term, so it is treated as a
        // category name instead.
        boolean isIri = dictionary.getId(nameOrIri, TripleRole.OBJECT) != -1;
        IRI iri;
        if (!isIri) {
            Category2 category = context.getCategoryManager().getCategory(nameOrIri);
            if (category == null) {
                throw new IllegalArgumentException("Category does not exist: " + nameOrIri);
            }
            Set<String> labels = category.getClassNode().getLabels(dictionary);
            // The category's class node must have at least one label; the first label its set
            // yields becomes the type IRI.
            iri = RdfSupport.VALUE_FACTORY.createIRI(labels.iterator().next());
        } else {
            iri = RdfSupport.VALUE_FACTORY.createIRI(nameOrIri);
        }
        // A fresh node is used as the key, so cache lookups below only hit when it equals a node
        // stored earlier.
        GroupTreeNode group = new GroupTreeNode();
        group.setTypeIRI(iri.toString());
        if (!isIri) {
            group.setCnfFilters(new Conjunction(new CategoryConstraint(nameOrIri, false)));
        }

        // This path bypasses the loader. It reuses or stores an entry only when caching is enabled
        // and limit equals the default, and it passes limit through without raising it.
        boolean useCache = config.isEnabled() && limit == DEFAULT_LIMIT;
        CenterExploration prev = useCache ? centerCache.getIfPresent(group) : null;
        CenterExploration exploration;
        if (!useCache || prev == null) {
            if (!isIri) {
                Category2 category = context.getCategoryManager().getCategory(nameOrIri);
                exploration = new CenterExploration(iri, category, context, limit);
            } else {
                exploration = new CenterExploration(iri, null, context, limit);
            }
        } else {
            exploration = prev;
        }
        if (useCache) {
            // Stores even a reused entry again, which leaves the cache content unchanged in that
            // case.
            centerCache.put(group, exploration);
        }
        return exploration;
    }

    /**
     * The lookup function passed to the expander peeks into the center cache with getIfPresent.
     * Centers already cached are reused without triggering loads from inside a load.
     */
    final CenterExploration computeCenter(GroupTreeNode group, int limit) {
        timer.setCommand(ExplorationCommand.CENTER_QUERY);
        CenterExploration exploration = new GroupTreeExpander(group, context, queryEngine, limit, key -> {
            return Optional.ofNullable(centerCache.getIfPresent(key));
        }).buildResult();
        timer.completeCommand();
        return exploration;
    }

    /**
     * Works like computeCenter but builds the predecessor result. It still consults the center
     * cache, not the predecessor cache, for reusable parts.
     */
    final Exploration computeCenterWithPredecessor(GroupTreeNode group, int limit) {
        timer.setCommand(ExplorationCommand.CENTER_WITH_PREDECESSOR);
        Exploration exploration = new GroupTreeExpander(group, context, queryEngine, limit, key -> {
            return Optional.ofNullable(centerCache.getIfPresent(key));
        }).buildPredecessorResult();
        timer.completeCommand();
        return exploration;
    }

    /**
     * Any change among the four snapshots clears both caches together, so the two caches never mix
     * results from different states.
     */
    private void refreshCaches() {
        boolean resetCaches = false;

        long version = context.getCategoryManager().getVersion();
        if (version != lastVersion) {
            lastVersion = version;
            resetCaches = true;
        }

        Set<Long> idSet = context.getCtcIndices().getIdSet();
        if (!idSet.equals(knownIds)) {
            resetCaches = true;
            // The ids are copied into a new set, so later changes to the index's own set are still
            // detected as differences.
            knownIds = new LongOpenHashSet(idSet);
        }

        ExplorationSettings config = context.getSettings();
        // Settings are compared by equals and stored as a copy, so a later change to the context's
        // settings object shows up here as a difference.
        if (!config.equals(this.config)) {
            resetCaches = true;
            this.config = config.copy();
        }

        // The language filter is compared by reference, so even an equal but new filter instance
        // clears the caches.
        if (!(context.getLanguageFilter() == lastSettings)) {
            resetCaches = true;
            lastSettings = context.getLanguageFilter();
        }

        if (resetCaches) {
            timer.setCommand(ExplorationCommand.CACHE_RESET);
            centerCache.invalidateAll();
            predecessorCache.invalidateAll();
            timer.completeCommand();
        }
    }
}
