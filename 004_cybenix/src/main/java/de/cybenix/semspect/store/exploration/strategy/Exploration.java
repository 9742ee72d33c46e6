/*
 * Shared base for exploration strategies. The static factories map a mode or scope to a concrete
 * subclass, and subclasses supply exploreWith and exploreAsync. The helpers here turn
 * per-neighbour property counts into Neighborhood results: convertMaps copies each property's
 * count to all its alias ids, collectResults pairs outgoing and incoming maps per neighbour id and
 * dispatches to the category or class-node builder, and toRecords emits one CtCConnection per
 * non-zero count. The bitmap helpers merge per-property bitmaps up the property hierarchy and
 * reduce them to cardinalities.
 */
package de.cybenix.semspect.store.exploration.strategy;

import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.dictionary.build.TermDictionary;
import de.cybenix.classhierarchy.ClassHierarchyMode;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.classhierarchy.InverseMode;
import de.cybenix.classhierarchy.PropertyNode;
import de.cybenix.util.CollectionFactory;
import de.cybenix.semspect.store.query.connection.ConnectionFinder;
import de.cybenix.semspect.store.exploration.categories.Category2;
import de.cybenix.semspect.store.exploration.categories.UserDefinedCategoryManager;
import de.cybenix.semspect.store.exploration.statistics.SemSpectExplorationStats;
import de.cybenix.semspect.store.report.model.EdgeDirection;
import de.cybenix.semspect.store.indices.CtCConnection;

import it.unimi.dsi.fastutil.longs.Long2LongMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import de.cybenix.utils.function.LongObjectBiConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;
import org.roaringbitmap.RoaringBitmap;

/**
 * Base of the exploration strategies that compute class-to-class connection
 * counts.
 */
public abstract class Exploration extends ExplorationContext{

  /**
   * When true, resultsForClassNode stops after the first indexed id of a class node.
   */
  boolean firstOnly;

  /**
   * Maps an int index to the member set of that index in the category manager, as ints; it is only
   * assigned when a category manager is given and stays null otherwise.
   */
  protected Function<Integer, Stream<Integer>> classNodesSupplier;

  protected UserDefinedCategoryManager categoryManager;

  public Exploration(ConnectionFinder connectionFinder, boolean returnFirstOnly, UserDefinedCategoryManager categoryManager) {
    super(connectionFinder);
    this.firstOnly = returnFirstOnly;
    this.categoryManager = categoryManager;
    if(categoryManager != null) {
      this.classNodesSupplier = i -> categoryManager.getMemberIndex().getSet(i).stream().map(Long::intValue);
    }
  }

  /**
   * Each listed mode maps to exactly one subclass; the stats are passed on only to the two
   * dynamically determined strategies.
   */
  public static Exploration createForApproach(
      ConnectionFinder connectionFinder, boolean returnFirstOnly,
      SemSpectExplorationStats stats,
      ExplorationMode approach, UserDefinedCategoryManager categoryManager) {
    switch (approach) {
      case ROARING_BITMAPS_PER_CLASS:
        return new MergedIteratorCounter(connectionFinder, returnFirstOnly, categoryManager);
      case SORTED_ITERATION_PER_CLASS:
        return new PerPropertyCounter(connectionFinder, returnFirstOnly, categoryManager);
      case INDIVIDUAL_QUERIES_PER_CLASS:
        return new SetIntersectionCounter(connectionFinder, returnFirstOnly, categoryManager);
      case DYNAMICALLY_DETERMINED_PER_CLASS:
        return new AdaptiveCountExplorer(connectionFinder, returnFirstOnly, stats, categoryManager);
      case INDIVIDUAL_QUERIES:
        return new DirectIndexExploration(connectionFinder, returnFirstOnly, categoryManager);
      case ROARING_BITMAPS:
        return new IndexedSetExploration(connectionFinder, returnFirstOnly, categoryManager);
      case DYNAMICALLY_DETERMINED:
        return new AdaptiveExploration2(connectionFinder, returnFirstOnly, stats, categoryManager);
      // Reached for enum constants not listed above; a null approach already fails at the switch
      // with a NullPointerException.
      default:
        throw new IllegalArgumentException("Computation approach not supported: " + approach);
    }
  }

  public static Exploration createForScope(
          ConnectionFinder connectionFinder, boolean returnFirstOnly,
          SemSpectExplorationStats stats,
          CountScope scope, UserDefinedCategoryManager categoryManager ) {
    switch (scope) {
      case GLOBAL:
        return new GlobalExploration(connectionFinder, returnFirstOnly, categoryManager);
      case PER_CLASS:
        return new DirectNeighbourCounter(connectionFinder, returnFirstOnly, categoryManager);
      case DYNAMICALLY_DETERMINED:
        return new AdaptiveExploration(connectionFinder, returnFirstOnly, stats, categoryManager);
      default:
        throw new IllegalArgumentException("Computation approach not supported: " + scope);
    }
  }

  public List<Neighborhood> explore(String className) {
    // A null set of class nodes leaves it to the subclass to resolve the nodes from the class
    // name.
    return exploreWith(className, null);
  }

  protected List<Neighborhood> resultsForClassNode(String className, ClassNode node,
                                                   Long2LongMap successorEdgeCounts,
                                                   Long2LongMap predecessorEdgeCounts) {
    // With both maps empty, no Neighborhood is built at all, not even one per id of the node.
    if (successorEdgeCounts.isEmpty() && predecessorEdgeCounts.isEmpty()) {
      return Collections.emptyList();
    }
    List<Neighborhood> ctcList = new ArrayList<>();
    // One Neighborhood per id of the node that is present in the index id set, and all of them
    // share the same two count maps. Ids missing from the set are skipped, and firstOnly ends the
    // loop after the first one added.
    for (long iri : node.getIds()) {
      if (!this.indices.getIdSet().contains(iri)) {
        continue;
      }
      // The id is resolved in the object role to get the name used for the neighbour side.
      String iriString =
          this.idResolver.getTerm(iri, TripleRole.OBJECT).toString();
      Neighborhood neighborhood = new Neighborhood(className, iriString);
      neighborhood.setOutgoing(
          toRecords(className, iriString, EdgeDirection.OUT, successorEdgeCounts,
              this.idResolver));
      neighborhood.setIncoming(
          toRecords(className, iriString, EdgeDirection.IN,
              predecessorEdgeCounts,
              this.idResolver));
      ctcList.add(neighborhood);
      if (this.firstOnly) break;
    }
    return ctcList;
  }

  /**
   * Unlike the class-node variant, a category always yields exactly one Neighborhood named after
   * the category, whatever firstOnly is.
   */
  protected List<Neighborhood> resultsForCategory(String className, Category2 category,
                                                   Long2LongMap successorEdgeCounts,
                                                   Long2LongMap predecessorEdgeCounts) {
    if (successorEdgeCounts.isEmpty() && predecessorEdgeCounts.isEmpty()) {
      return Collections.emptyList();
    }
    List<Neighborhood> ctcList = new ArrayList<>();
    String categoryName = category.getName();
    Neighborhood neighborhood = new Neighborhood(className, categoryName);
    neighborhood.setOutgoing(
            toRecords(className, categoryName, EdgeDirection.OUT, successorEdgeCounts,
                    this.idResolver));
    neighborhood.setIncoming(
            toRecords(className, categoryName, EdgeDirection.IN,
                    predecessorEdgeCounts,
                    this.idResolver));
    ctcList.add(neighborhood);
    return ctcList;
  }

  public abstract List<Neighborhood> exploreWith(String className,
                                                 @Nullable Set<Long> knownSetOfClassNodes);

  public List<Neighborhood> exploreAsyncAll(String string, ExecutorService service) {
    return exploreAsync(string, null, service);
  }

  public abstract List<Neighborhood> exploreAsync(String className,
      @Nullable Set<Long> classNodes, ExecutorService service);

  /**
   * Copies each property's count to every alias id of its property node. For example, property 7
   * with aliases {7, 12} and count 3 gives {7: 3, 12: 3}. If two properties share an alias, the
   * one visited later overwrites it.
   */
  protected Long2LongMap expandNodes(Long2LongMap classCountMap) {
    Long2LongOpenHashMap expandedMap = CollectionFactory.newLong2LongMap();
    classCountMap.forEach((propertyId, count) -> {
      PropertyNode node =
          this.propertyHierarchy.getAllNodeMap().get(propertyId);
      for (Long alias : node.getAliasIds()) {
        expandedMap.put(alias, count);
      }
    });
    return expandedMap;
  }

  /**
   * Zero counts are skipped, so a map holding only zeros gives an empty list. The predicate id is
   * resolved in the predicate role, startNode becomes the center and endNode the outsider.
   */
  public static List<CtCConnection> toRecords(String startNode,
                                              String endNode, EdgeDirection direction, Long2LongMap map,
                                              TermDictionary idResolver) {
    ArrayList<CtCConnection> records = new ArrayList<>();
    map.forEach((predicate, amount) -> {
      if (amount == 0) {
        return;
      }
      CtCConnection record = new CtCConnection();
      record.setConnection(direction);
      String predicateName = idResolver.getTerm(predicate, TripleRole.PREDICATE).toString();
      record.setPredicate(predicateName);
      record.setCenter(startNode);
      record.setOutsider(endNode);
      record.setResults(amount);
      records.add(record);
    });
    return records;
  }

  /**
   * The bitmaps placed in the result are the input objects themselves, and the merges below can
   * modify them in place.
   */
  protected Long2ObjectOpenHashMap<RoaringBitmap> copyBitmaps(Long2ObjectOpenHashMap<RoaringBitmap> bitmapMap) {
    Long2ObjectOpenHashMap<RoaringBitmap> copiedMap = new Long2ObjectOpenHashMap<>();
    bitmapMap.forEach((LongObjectBiConsumer<RoaringBitmap>) (key, value) -> {
      // If the key is new, putIfAbsent stores value and computeIfPresent then ORs value with
      // itself. If an earlier key's ancestor step already created this key, the two bitmaps are
      // merged into the one with more bits.
      copiedMap.putIfAbsent(key, value);
      copiedMap.computeIfPresent(key, (k, v) -> {
        if (v.getCardinality() > value.getCardinality()) {
          v.or(value);
          return v;
        } else {
          value.or(v);
          return value;
        }
      });
      // Each non-inverse ancestor of the property gets this key's bits ORed in. For example, if 2
      // is an ancestor of 5, entry 2 holds at least the bits of entry 5.
      Set<Long> ancestors = this.propertyHierarchy.getRelatedNodesById(key,
              ClassHierarchyMode.ONLY_ANCESTOR_NODES, InverseMode.NON_INVERSE);
      for (Long ancestor : ancestors) {
        RoaringBitmap bitset = copiedMap.computeIfAbsent(ancestor, (i) -> new RoaringBitmap());
        bitset.or(value);
      }
    });
    return copiedMap;
  }

  /**
   * Only bitmaps with at least one bit produce an entry; an empty input map gives an empty result.
   */
  protected Long2LongOpenHashMap cardinalities(Long2ObjectOpenHashMap<RoaringBitmap> bitmapMap) {
    Long2ObjectOpenHashMap<RoaringBitmap> copiedMap = copyBitmaps(bitmapMap);
    Long2LongOpenHashMap cardinalityMap = new Long2LongOpenHashMap(copiedMap.size());
    copiedMap.forEach((LongObjectBiConsumer<RoaringBitmap>) (predicate, bitmap) -> {
      if (bitmap.getCardinality() > 0) {
        cardinalityMap.put(predicate, bitmap.getCardinality());
      }
    });
    return cardinalityMap;
  }

  protected boolean isClassNode(long id){
    // Requires a non-null category manager; an id counts as a category exactly when the manager
    // knows a category with that id.
    return categoryManager.getCategoryById(id) != null;
  }

  @NotNull
  protected ArrayList<Neighborhood> collectResults(String className, Map<Long, Long2LongMap> directCounts, Map<Long, Long2LongMap> inverseCounts) {
    ArrayList<Neighborhood> results = new ArrayList<>();
    directCounts.forEach((id, map) -> {
      Long2LongMap otherMap = inverseCounts.get(id);
      inverseCounts.remove(id);
      if (otherMap == null) {
        otherMap = CollectionFactory.emptyLong2LongMap();
      }
      List<Neighborhood> neighborhood;
      if (isClassNode(id)) {
        neighborhood = resultsForCategory(className, categoryManager.getCategoryById(id), map, otherMap);
      } else {
        neighborhood = resultsForNode(className, id, map, otherMap);
      }
      results.addAll(neighborhood);
    });
    inverseCounts.forEach((id, map) -> {
      List<Neighborhood> neighborhood;
      if (isClassNode(id)) {
        neighborhood = resultsForCategory(className, categoryManager.getCategoryById(id), CollectionFactory.emptyLong2LongMap(), map);
      } else {
        neighborhood = resultsForNode(className, id, CollectionFactory.emptyLong2LongMap(), map);
      }
      results.addAll(neighborhood);
    });
    return results;
  }

  /**
   * Each per-neighbour property map is replaced by its alias-expanded copy from expandNodes; the
   * keys stay the same.
   */
  protected Long2ObjectOpenHashMap<Long2LongMap> convertMaps(Long2ObjectOpenHashMap<Long2LongOpenHashMap> indexMap) {
    Long2ObjectOpenHashMap<Long2LongMap> directCounts = new Long2ObjectOpenHashMap<Long2LongMap>(indexMap.size());
    indexMap.forEach((LongObjectBiConsumer<Long2LongOpenHashMap>) (key, value) -> {
      directCounts.put(key, expandNodes(value));
    });
    return directCounts;
  }

  private List<Neighborhood> resultsForNode(String className, Long id, Long2LongMap map, Long2LongMap otherMap) {
    // The id is looked up as an alias of a class node in the ontology.
    return resultsForClassNode(className, this.ontology.getNodesByAlias().get(id), map,
            otherMap);
  }
}
