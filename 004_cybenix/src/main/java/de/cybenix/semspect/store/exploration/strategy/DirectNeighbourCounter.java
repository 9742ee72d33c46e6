/*
 * For one pair of class nodes and an edge direction, finds which properties have at least one
 * triple between them and returns a map from property id to 1. Candidate properties come from the
 * ids indexed for the subject/object pair in both inverse modes, widened to their ancestors in the
 * property hierarchy. Each candidate then gets its own bounded index scan, filtered by the given
 * subject and object sets, and only the existence of a first match is checked.
 */
package de.cybenix.semspect.store.exploration.strategy;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.index.iter.SizedTripleIterator;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.classhierarchy.InverseMode;
import de.cybenix.a.k.iterator.SubjectObjectFilterIterator;
import de.cybenix.semspect.store.query.connection.ConnectionFinder;
import de.cybenix.semspect.store.exploration.categories.UserDefinedCategoryManager;
import de.cybenix.semspect.store.report.model.EdgeDirection;
import de.cybenix.semspect.store.indices.combined.KeyIndexBuilder;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;

import java.util.Set;
import java.util.stream.Collectors;

/**
 * Marks each property connecting the two class nodes with 1 if at least one
 * matching triple exists. Requires a query to the index per property.
 */
public class DirectNeighbourCounter extends ClassExplorationBase {

  public DirectNeighbourCounter(ConnectionFinder connectionFinder,
      boolean firstOnly, UserDefinedCategoryManager categoryManager) {
    super(connectionFinder, firstOnly, categoryManager);
  }

  @Override
  public Long2LongOpenHashMap computeSubgraph(long startId, long endId, EdgeDirection direction,
                                              Set<Long> outgoingSet, Set<Long> incomingSet) {

    ClassNode start = this.ontology.getNodesByAlias().get(startId);
    ClassNode end = this.ontology.getNodesByAlias().get(endId);
    // For OUT the start node plays the subject and the end node the object; for any other
    // direction the roles are swapped, so later code can always treat subjectNode as the subject
    // side.
    ClassNode subjectNode;
    ClassNode objectNode;
    if (direction.equals(EdgeDirection.OUT)) {
      subjectNode = start;
      objectNode = end;
    } else {
      subjectNode = end;
      objectNode = start;
    }
    Set<Long> triplesFromSuperset =
        indices.getIndexedIds(subjectNode, objectNode, de.cybenix.rdf.InverseMode.NON_INVERSE_AND_INVERSE);

    // Ancestor expansion adds superproperties of every id found in the index, so each of them is
    // probed by its own scan below even if no triple names it directly.
    Set<Long> propertyIds =
        this.propertyHierarchy.expandToAncestors(triplesFromSuperset.stream(), InverseMode.INVERSE_AND_NON_INVERSE).collect(
            Collectors.toSet());

    Long2LongOpenHashMap map = new Long2LongOpenHashMap();
    for (Long id : propertyIds) {
      // Only the property position is fixed to id; the subject and object slots stay 0, and the
      // scan range is narrowed by setBounds on the two class nodes instead.
      IdTriple template = new IdTriple(0, id, 0);
      SizedTripleIterator<IdTriple> iterator;
      KeyIndexBuilder indexBuilder =
          new KeyIndexBuilder(template, true, this.indices)
              .setInclusive(true).setBounds(subjectNode, objectNode);
      iterator = indexBuilder.openIndex().open();
      SubjectObjectFilterIterator triples;
      // order the filter sets by edge direction
      if (direction.equals(EdgeDirection.OUT)) {
        triples = new SubjectObjectFilterIterator(outgoingSet, incomingSet, iterator);
      } else {
        triples = new SubjectObjectFilterIterator(incomingSet, outgoingSet, iterator);
      }
      // Only hasNext is checked, so the scan stops at the first match and the stored value is
      // always 1, never a triple count; properties without a match are absent from the map.
      if (triples.hasNext()) {
        map.put(id.longValue(), 1L);
      }
    }
    return map;
  }
}
