/*
 * Builds its result collector, neighbourhood explorer and filter resolver once, in the
 * constructor, through a temporary ExplorationFactory, and then only hands them and its
 * constructor arguments out through getters. Because the factory is consulted only once, the
 * resolver's class follows the index scope that the settings report at construction time.
 */
package de.cybenix.semspect.store.query.exploration;

import de.cybenix.dictionary.build.SortingIndex;
import de.cybenix.semspect.store.exploration.setting.ExplorationSettings;
import de.cybenix.semspect.store.exploration.categories.UserDefinedCategoryManager;
import de.cybenix.semspect.store.indices.container.ContainerIndex;
import de.cybenix.semspect.store.indices.property.CtcIndices;
import de.cybenix.semspect.store.indices.property.PropertyIndex;
import de.cybenix.semspect.store.indices.property.PvIndices;
import de.cybenix.semspect.store.query.connection.ConnectionFinder;
import de.cybenix.semspect.store.query.resolution.BaseFilterResolver;

import javax.annotation.Nullable;

public class ExplorationService {

    private final ExplorationSettings explorationConfig;
    private final PvIndices indices;

    private final CtcIndices store;

    private final PropertyIndex indexer;

    /**
     * The same instances are returned to every caller for the lifetime of this service.
     */
    private final ConnectionFinder resultCollector;
    private final BaseFilterResolver executor;
    private final NeighbourhoodExplorer neighbourhoodExplorer;

    public ExplorationService(ExplorationSettings explorationConfig, PvIndices indices, CtcIndices store, PropertyIndex indexer,
                              @Nullable SortingIndex stringIndex, @Nullable UserDefinedCategoryManager categories,
                              ContainerIndex containerIndex) {
        this.explorationConfig = explorationConfig;
        this.indices = indices;
        this.store = store;
        this.indexer = indexer;
        // The factory is not kept, so stringIndex, categories and containerIndex reach this object
        // only through the components built here.
        ExplorationFactory exploration = new ExplorationFactory(explorationConfig, indices, store, indexer, stringIndex, categories, containerIndex);
        resultCollector = exploration.createResultCollector();
        neighbourhoodExplorer = exploration.createNeighbourhoodExplorer();
        // Chosen by the settings' index scope; an unlisted scope makes the factory throw
        // IllegalStateException, so construction fails.
        executor = exploration.createExecutor();
    }

    public ConnectionFinder getResultCollector() {
        return resultCollector;
    }

    public BaseFilterResolver getExecutor() {
        return executor;
    }

    public NeighbourhoodExplorer getNeighbourhoodExplorer() {
        return neighbourhoodExplorer;
    }

    public PvIndices getIndices() {
        return indices;
    }

    public CtcIndices getStore() {
        return store;
    }

    public PropertyIndex getIndexer() {
        return indexer;
    }

    public ExplorationSettings getExplorationConfig() {
        return explorationConfig;
    }
}
