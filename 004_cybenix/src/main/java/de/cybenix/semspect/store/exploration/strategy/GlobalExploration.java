/*
 * Computes the neighbour counts for the given class in one pass over the posting maps of the
 * representative index, instead of querying each class pair. exploreWith first collects property
 * sets keyed by neighbour for the outgoing and incoming sides, adding category index entries under
 * offset keys. It then copies the inverse properties of each side into the other side and closes
 * both over ancestors. Finally it expands each key to its type members and hands the resulting
 * maps to the base class's collectResults. Every count produced is 1, so the result marks presence
 * rather than triple numbers.
 */
package de.cybenix.semspect.store.exploration.strategy;

import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.classhierarchy.ClassHierarchyMode;
import de.cybenix.classhierarchy.InverseMode;
import de.cybenix.classhierarchy.PropertyNode;
import de.cybenix.index2.RepresentativeIndex;
import de.cybenix.util.LongPairs;
import de.cybenix.index.posting.PostingBuilder;
import de.cybenix.index.posting.PostingMap;
import de.cybenix.semspect.store.query.connection.ConnectionFinder;
import de.cybenix.semspect.store.exploration.categories.UserDefinedCategoryManager;

import it.unimi.dsi.fastutil.longs.Long2LongMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongConsumer;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Implements the monolithic computation approach where counts for all classes
 * are computed at once.
 */
public class GlobalExploration extends Exploration {

  private final RepresentativeIndex graph = indices.getObjectIndex();

  private final AbstractHierarchy classHierarchy;
  /**
   * Initialised after graph because field initialisers run in textual order. Keys above this class
   * count stand for categories.
   */
  private final long inverseOffset = graph.getClassCount();

  public GlobalExploration(ConnectionFinder connectionFinder, boolean returnFirstOnly, UserDefinedCategoryManager categoryManager) {
    super(connectionFinder, returnFirstOnly, categoryManager);
    this.classHierarchy = (AbstractHierarchy) this.indices.getContext();
  }

  @Override
  public List<Neighborhood> exploreAsync(String className,
      @Nullable Set<Long> classNodes, ExecutorService service) {
    // The executor is ignored and all work runs on the calling thread.
    return this.exploreWith(className, classNodes);
  }

  @Override
  public List<Neighborhood> exploreWith(String className,
      @Nullable Set<Long> classNodes) {
    Map<Long,LongSet> forward = collectFacts(className, classNodes, ctcRepresentativeIndex.getOutgoingMap(),
            (categoryManager !=null )? categoryManager.getForwardIndex() : null);
    Map<Long,LongSet> backward = collectFacts(className, classNodes, ctcRepresentativeIndex.getIncomingMap(),
            (categoryManager !=null) ? categoryManager.getBackwardIndex() : null);
    // Order matters: the second call also sees the inverses the first call just added to backward,
    // and copies their inverses back into forward.
    mirrorInverses(forward, backward);
    mirrorInverses(backward, forward);

    // Closure runs after mirroring, so ancestors of the mirrored inverse properties are added as
    // well.
    closeOverAncestors(forward);
    closeOverAncestors(backward);

    Long2ObjectOpenHashMap<Long2LongOpenHashMap> directIndex = buildIndex(forward);
    Long2ObjectOpenHashMap<Long2LongOpenHashMap> inverseIndex = buildIndex(backward);

    Long2ObjectOpenHashMap<Long2LongMap> directCounts = convertMaps(directIndex);
    Long2ObjectOpenHashMap<Long2LongMap> inverseCounts = convertMaps(inverseIndex);

    return collectResults(className, directCounts, inverseCounts);
  }


  /**
   * Keys are neighbour keys and the sets hold property ids, whatever the lambda names say.
   * Category keys are mapped back by subtracting the offset, while class keys expand to their type
   * members. Each resulting id gets every property marked with 1, and ids reached from several
   * keys accumulate the union of their properties.
   */
  private Long2ObjectOpenHashMap<Long2LongOpenHashMap> buildIndex(Map<Long, LongSet> map) {
    Long2ObjectOpenHashMap<Long2LongOpenHashMap> index = new Long2ObjectOpenHashMap<>(map.size());
    map.forEach((predicate, objects) -> {
      Iterator iterator;
      // keys above the offset stand for categories and are mapped back directly
      if (this.categoryManager != null && predicate > inverseOffset) {
        iterator = Collections.singleton(predicate - inverseOffset).iterator();
      } else {
        iterator = graph.getTypeMembers(predicate);
      }
      iterator.forEachRemaining((Consumer<Long>) typePredicate -> {
        Long2LongOpenHashMap predicateObjectMap = index.computeIfAbsent(typePredicate,
                (p) -> new Long2LongOpenHashMap(objects.size()));
        objects.forEach((LongConsumer) o -> predicateObjectMap.put(o, 1L));
      });
    });
    return index;
  }

  private void closeOverAncestors(Map<Long,LongSet> index) {
    // Adds the non-inverse ancestors of each set's properties to that same set in place.
    index.forEach((key, values) -> values.addAll(propertyHierarchy.getRelatedNodesForAll(values,
            ClassHierarchyMode.GIVEN_AND_ANCESTOR_NODES, InverseMode.NON_INVERSE)));
  }

  /**
   * Groups the posting entries of the given class nodes by their low half; entries of the
   * category index are keyed with the inverse offset added.
   */
  protected Map<Long, LongSet> collectFacts(String className,
                                                              @Nullable Set<Long> classNodes,
                                                              PostingMap index, PostingBuilder upperIndex) {
    Long2ObjectOpenHashMap<LongSet> predicateMap = new Long2ObjectOpenHashMap<>(16, 0.25f);

    Set<Long> direct;
    if (classNodes == null) {
      // With no explicit nodes, the class nodes are resolved from the class name through the class
      // hierarchy and the term dictionary.
      direct = this.classHierarchy.getNodeByName(className, idResolver);
    } else {
      direct = classNodes;
    }
    for (Long classId : direct) {
      long setId = index.getSetIndex(classId);
      // A set index of 0 or below means this class id has no postings in this map, so it is
      // skipped.
      if (setId <= 0) {
        continue;
      }
      index.getSetIteratorByIndex(setId).forEachRemaining((java.util.function.LongConsumer) l -> {
        long value = LongPairs.high32(l);
        LongSet predicates = predicateMap.computeIfAbsent(LongPairs.low32(l),
                s -> new LongOpenHashSet(1000));
        predicates.add(value);
      });

      // add the entries of the category index under offset keys
      if (upperIndex != null) {
        // The category index must return a set for every class id looked up here. Its keys are
        // shifted by the offset so buildIndex can tell them apart from class keys.
        Iterator<Long> other = upperIndex.getSet(classId).iterator();
        other.forEachRemaining(e -> {
          long value = LongPairs.high32(e);
          long predicate = LongPairs.low32(e);
          LongSet predicates = predicateMap.computeIfAbsent(inverseOffset + predicate,
                  s -> new LongOpenHashSet(1000));
          predicates.add(value);
        });
      }
    }
    return predicateMap;
  }

  /**
   * Returns true at the first element of left found in right, and false for an empty iterator;
   * elements after a hit are not consumed.
   */
  private boolean anyContained(Iterator<Long> left, @Nonnull Set<Long> right) {
    while (left.hasNext()) {
      if (right.contains(left.next())) {
        return true;
      }
    }
    return false;
  }

  /**
   * For every property of a key, adds the nodes that getRelatedNodes returns in inverse mode, with
   * ancestors, to the same key in the other map, creating the set when missing. Only the target
   * map is changed, while the source map is iterated.
   */
  private void mirrorInverses(Map<Long,LongSet> forward, Map<Long,LongSet> backward) {
    forward.forEach((classId, predicates) -> {
      Iterator<Long> iterator = predicates.iterator();
      while (iterator.hasNext()) {
        Long predicate = iterator.next();
        // add all inverses for this predicate
        PropertyNode node = propertyHierarchy.getAllNodeMap().get(predicate);
        Set<Long> inverses = propertyHierarchy.getRelatedNodes(node,
            ClassHierarchyMode.GIVEN_AND_ANCESTOR_NODES, InverseMode.INVERSE);
        backward.computeIfAbsent(classId, (i) -> new LongOpenHashSet()).addAll(inverses);
      }
    });

  }
}
