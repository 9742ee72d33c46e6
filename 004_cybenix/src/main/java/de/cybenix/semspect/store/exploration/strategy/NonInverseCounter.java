/*
 * For one pair of class nodes and a direction, counts the triples of each property between them,
 * considering only non-inverse properties. Candidates are the non-inverse ids indexed for the
 * subject/object pair, widened to their non-inverse ancestors. Each candidate is queried in
 * property-subject-object order and filtered by the two id sets. The matches are iterated to the
 * end, so the stored value is an exact triple count rather than a 1 marker.
 */
package de.cybenix.semspect.store.exploration.strategy;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleOrder;
import de.cybenix.index.iter.SizedTripleIterator;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.classhierarchy.InverseMode;
import de.cybenix.classhierarchy.PropertyNode;
import de.cybenix.classhierarchy.RdfClassHierarchy;
import de.cybenix.a.k.iterator.SubjectObjectFilterIterator;
import de.cybenix.semspect.store.query.connection.ConnectionFinder;
import de.cybenix.semspect.store.exploration.categories.UserDefinedCategoryManager;
import de.cybenix.semspect.store.report.model.EdgeDirection;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;

import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

public class NonInverseCounter extends ClassExplorationBase {

  /**
   * Read in a field initializer, which runs after the superclass constructor has set the inherited
   * indices.
   */
  private final RdfClassHierarchy ontologyGraph = indices.getContext();

  public NonInverseCounter(ConnectionFinder connectionFinder, boolean firstOnly, UserDefinedCategoryManager categoryManager) {
    super(connectionFinder, firstOnly, categoryManager);
  }

  @Override
  public Long2LongOpenHashMap computeSubgraph(long startId, long endId, EdgeDirection direction,
      @Nullable Set<Long> outgoingSet, @Nullable Set<Long> incomingSet) {

    ClassNode start =
        this.ontologyGraph.getNodesByAlias().get(startId);
    ClassNode end = this.ontologyGraph.getNodesByAlias().get(endId);

    ClassNode subjectNode;
    ClassNode objectNode;
    Set<Long> surroundingIds;
    Set<Long> ids;
    // IN swaps the subject and object nodes and, together with them, which filter set applies to
    // which end.
    if (direction.equals(EdgeDirection.IN)) {
      subjectNode = end;
      objectNode = start;
      surroundingIds = incomingSet;
      ids = outgoingSet;
    } else {
      subjectNode = start;
      objectNode = end;
      surroundingIds = outgoingSet;
      ids = incomingSet;
    }
    Set<Long> triplesFromSuperset =
        this.indices.getIndexedIds(subjectNode, objectNode, de.cybenix.rdf.InverseMode.NON_INVERSE_ONLY);

    Set<Long> propertyIds =
        this.propertyHierarchy.expandToAncestors(triplesFromSuperset.stream(), InverseMode.NON_INVERSE)
            .collect(
            Collectors.toSet());
    Long2LongOpenHashMap map = new Long2LongOpenHashMap(propertyIds.size());

    for (Long id : propertyIds) {
      PropertyNode propertyNode =
          this.propertyHierarchy.getAllNodeMap().get(id);
      // Only the first id of the property node is put in the query, so triples under its other ids
      // are not counted here.
      Long propertyId = propertyNode.getIds().iterator().next();
      IdTriple subjectWildcard = new IdTriple(0L, propertyId, 0L);
      SizedTripleIterator<IdTriple> iterator = this.indices.queryNodes(subjectNode, objectNode,
          subjectWildcard,
          TripleOrder.PSO, false);

      SubjectObjectFilterIterator triples;
      triples = new SubjectObjectFilterIterator(surroundingIds, ids, iterator);
      // Every matching triple is consumed, so the cost grows with the number of triples for the
      // property.
      long i = 0;
      while (triples.hasNext()) {
        triples.next();
        i++;
      }
      if (i > 0) {
        // Keyed by the property node's own id, not the loop id, and only counts above zero are
        // stored. For example, 3 matches give map[nodeId] = 3.
        map.put(propertyNode.getId(), i);
      }
    }
    return map;
  }
}
