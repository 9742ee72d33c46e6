/*
 * Routes each exploration call to one of two strategies built once in the constructor. Both share
 * the same connection finder, first-only flag and category manager. It uses the global exploration
 * when the statistics report more than 50 class-to-class indices, and the per-property direct
 * neighbour counter otherwise. The statistics are read again on every call, so the choice can
 * change between calls if the stats object changes.
 */
package de.cybenix.semspect.store.exploration.strategy;

import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.index2.RepresentativeIndex;
import de.cybenix.semspect.store.query.connection.ConnectionFinder;
import de.cybenix.semspect.store.exploration.categories.UserDefinedCategoryManager;
import de.cybenix.semspect.store.exploration.statistics.SemSpectExplorationStats;
import de.cybenix.semspect.store.indices.ctc.BaseCtcIndex;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nullable;

/**
 * Chooses between the per-class and the global exploration depending on the
 * number of class-to-class indices.
 */
public class AdaptiveExploration extends Exploration {

  /**
   * Set in a field initializer, which runs after the superclass constructor returns, so the
   * inherited indices are already available here.
   */
  protected BaseCtcIndex indicesIDManager = this.indices.getIndicesIDManager();

  protected RepresentativeIndex representativeIndex = this.indices.getObjectIndex();

  protected AbstractHierarchy classHierarchy =
      (AbstractHierarchy) this.indices.getContext();

  protected SemSpectExplorationStats stats;

  protected DirectNeighbourCounter directExploration;

  protected GlobalExploration globalExploration;

  public AdaptiveExploration(ConnectionFinder connectionFinder,
      boolean returnFirstOnly, SemSpectExplorationStats stats, UserDefinedCategoryManager categoryManager) {
    super(connectionFinder, returnFirstOnly, categoryManager);
    this.stats = stats;
    // firstOnly is the inherited field that the superclass constructor has already set from
    // returnFirstOnly, so both delegates get the same flag.
    this.directExploration = new DirectNeighbourCounter(connectionFinder, firstOnly, categoryManager);
    this.globalExploration = new GlobalExploration(connectionFinder, firstOnly, categoryManager);
  }

  @Override
  public List<Neighborhood> exploreWith(String className,
      @Nullable Set<Long> classNodes) {
    return chooseStrategy(className, classNodes).exploreWith(className,
        classNodes);
  }

  @Override
  public List<Neighborhood> exploreAsync(String className,
      @Nullable Set<Long> classNodes, ExecutorService executorService) {
    return chooseStrategy(className, classNodes).exploreAsync(className,
            classNodes, executorService);
  }

  private Exploration chooseStrategy(String className, @Nullable Set<Long> classNodes) {
    // Only the index count decides; className and classNodes are ignored. For example, 51 indices
    // picks the global strategy, while exactly 50 still picks the direct counter.
    if (this.stats.getCtCIndicesStats().getNumberOfCtCIndices() >
            50) {
      return this.globalExploration;
    } else {
      return this.directExploration;
    }
  }


}
