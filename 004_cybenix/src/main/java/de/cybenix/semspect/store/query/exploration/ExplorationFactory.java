/*
 * Builds the exploration components from one shared set of indices, index objects and settings,
 * passing the same references to each. createExecutor picks the resolver class from the settings'
 * index scope, while createNeighbourhoodExplorer and createResultCollector do not depend on it.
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
import de.cybenix.semspect.store.query.resolution.AdaptiveFilterResolver;
import de.cybenix.semspect.store.query.resolution.BaseFilterResolver;
import de.cybenix.semspect.store.query.resolution.PerNodeExpansion;
import de.cybenix.semspect.store.query.resolution.SingleExpansion;

import javax.annotation.Nullable;

public class ExplorationFactory {

    private final ExplorationSettings explorationConfig;
    private final PvIndices indices;
    private final CtcIndices store;
    private final PropertyIndex indexer;
    /**
     * Both nullable fields are passed unchanged to every component that takes them.
     */
    @Nullable
    private final SortingIndex stringIndex;
    @Nullable
    private final UserDefinedCategoryManager categories;
    private final ContainerIndex containerIndex;

    public ExplorationFactory(ExplorationSettings explorationConfig, PvIndices indices, CtcIndices store, PropertyIndex indexer, @Nullable SortingIndex stringIndex,
                              @Nullable UserDefinedCategoryManager categories, ContainerIndex containerIndex) {
        this.explorationConfig = explorationConfig;
        this.indices = indices;
        this.store = store;
        this.indexer = indexer;
        this.stringIndex = stringIndex;
        this.categories = categories;
        this.containerIndex = containerIndex;

    }

    /**
     * Each call reads the scope again and returns a new resolver; the three resolver constructors
     * take the same arguments in the same order.
     */
    public BaseFilterResolver createExecutor() {
        switch (explorationConfig.getIndexScope()) {
            case DYNAMICALLY_DETERMINED:
                return new AdaptiveFilterResolver(indices, store, indexer, categories, stringIndex, containerIndex);
            case QUERY_PER_INDIVIDUAL:
                return new PerNodeExpansion(indices, store, indexer, categories, stringIndex, containerIndex);
            case INDEX_ITERATION:
                return new SingleExpansion(indices, store, indexer, categories, stringIndex, containerIndex);
            default:
                // Reached for any scope value not listed above; a null scope throws
                // NullPointerException at the switch instead.
                throw new IllegalStateException();
        }
    }


    public ConnectionFinder createResultCollector() {

        // Hands over the settings' getTripleRole as a method reference rather than its current
        // value.
        return new ConnectionFinder(
                store,
                explorationConfig::getTripleRole);
    }

    public NeighbourhoodExplorer createNeighbourhoodExplorer() {
        // The explorer's constructor takes stringIndex before categories, the reverse of the
        // resolver constructors, and builds its own AdaptiveFilterResolver whatever the index
        // scope.
        return new NeighbourhoodExplorer(indices, store, indexer, stringIndex, categories, containerIndex);
    }
}
