/*
 * Chooses, for each exploration request, one of three prebuilt exploration objects and forwards
 * the call to it unchanged, so the synchronous and the executor-based entry points both go through
 * the same selection. The choice depends on how large the requested instance set is compared with
 * its class, and on two ratios taken from the shared exploration statistics and the representative
 * index. All three delegates are created once in the constructor with the same connection finder,
 * connection flag and category manager, and every request reuses them.
 */
package de.cybenix.semspect.store.exploration.strategy;

import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.index2.RepresentativeIndex;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.semspect.store.exploration.categories.UserDefinedCategoryManager;
import de.cybenix.semspect.store.exploration.statistics.SemSpectExplorationStats;
import de.cybenix.semspect.store.exploration.statistics.SemSpectHeuristicValues;
import de.cybenix.semspect.store.query.connection.ConnectionFinder;
import de.cybenix.semspect.store.indices.ctc.BaseCtcIndex;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nullable;

/**
 * Picks one of three exploration strategies per request, based on heuristic values
 */
public class AdaptiveExploration2 extends Exploration {

    protected BaseCtcIndex indicesIDManager;
    protected RepresentativeIndex classIndex;
    protected AbstractHierarchy classHierarchy;
    protected SemSpectExplorationStats explorationStats;
    protected AdaptiveCountExplorer representativeExploration;
    protected DirectIndexExploration directIndexExploration;
    protected IndexedSetExploration indexedSetExploration;

    public AdaptiveExploration2(ConnectionFinder connectionFinder, boolean atLeastOneConnection, SemSpectExplorationStats semspectExplorationStats, UserDefinedCategoryManager categoryManager) {
        super(connectionFinder, atLeastOneConnection, categoryManager);
        this.indicesIDManager = indices.getIndicesIDManager();
        this.classIndex = indices.getObjectIndex();
        // The inherited context must be an AbstractHierarchy; any other type makes this cast throw
        // ClassCastException during construction.
        this.classHierarchy = (AbstractHierarchy) indices.getContext();

        this.explorationStats = semspectExplorationStats;
        // The delegates are built here once, not per request, so any state they set up in their
        // own constructors is shared by all later calls.
        this.representativeExploration = new AdaptiveCountExplorer(connectionFinder, atLeastOneConnection, semspectExplorationStats, categoryManager);
        this.directIndexExploration = new DirectIndexExploration(connectionFinder, atLeastOneConnection, categoryManager);
        this.indexedSetExploration = new IndexedSetExploration(connectionFinder, atLeastOneConnection, categoryManager);
    }

    @Override
    public List<Neighborhood> exploreWith(String rdfClass, @Nullable Set<Long> blackList) {
        return this.selectExploration(rdfClass, blackList).exploreWith(rdfClass, blackList);
    }

    @Override
    public List<Neighborhood> exploreAsync(String rdfClass, @Nullable Set<Long> blackList, ExecutorService executorService) {
        return this.selectExploration(rdfClass, blackList).exploreAsync(rdfClass, blackList, executorService);
    }

    private Exploration selectExploration(String rdfClass, @Nullable Set<Long> blackList) {
        // The class IRI is resolved in the object role and then looked up in the hierarchy by id;
        // the resulting node feeds both the instance count and the ratio below.
        long centerClass = idResolver.getId(rdfClass, TripleRole.OBJECT);
        ClassNode classNode = classHierarchy.getNodesById().get(centerClass);

        int numClassInstances;
        // Without a set, the size of the class's hierarchy node is the instance count; with a set,
        // the set's own size is used, so the ratio below measures the selection against its class.
        if (blackList == null) {
            numClassInstances = classHierarchy.getNode(classNode).size();
        } else {
            numClassInstances = blackList.size();
        }

        double representativeInstanceToClassSizeRatio = SemSpectHeuristicValues.subsetOfInstancesToTotalNumberOfInstancesRatio(numClassInstances, ontology, classNode);

        // small instance subselection
        if (blackList != null && representativeInstanceToClassSizeRatio <= 0.1 && numClassInstances <= 5000L) {
            return this.directIndexExploration;
        }

        // Either ratio below its threshold (0.2 or 0.02) is enough to pick IndexedSetExploration;
        // only when both are at or above their thresholds does the representative-count explorer
        // run.
        if (SemSpectHeuristicValues.getNumClassNodesToNumRepresentativesRatio(explorationStats, classIndex) < 0.2 ||
                SemSpectHeuristicValues.getMaximumNumberOfRepresentativesPerClassNodesFactor(explorationStats) < 0.02
        ) {
            return this.indexedSetExploration;
        }

        return this.representativeExploration;
    }
}
