/*
 * Gives every constraint in a tree a cost figure that is used to order evaluation. estimateCost
 * dispatches on the concrete type. Conjunctions and disjunctions recurse into their children and
 * take the largest child cost, and a conjunction's children are then sorted cheapest first. Leaf
 * types get fixed multiples of baseCost, except for generic attribute patterns, whose cost is the
 * number of index hits for the pattern. The dictionary comes from the triple index and turns IRIs
 * and literals into ids for those lookups.
 */
package de.cybenix.semspect.store.filter;

import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.semspect.store.exploration.setting.edge.DirectedTerm;
import de.cybenix.semspect.store.indices.property.CtcIndices;
import de.cybenix.semspect.store.indices.property.PvIndices;
import de.cybenix.semspect.store.report.model.EdgeDirection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CostEstimator {

  private final PvIndices tripleIndex;
  private final CtcIndices directedIndex;
  private final String indexName;
  /**
   * The unit for the fixed estimates. With a value of 1000, a category costs 1000, a literal
   * property 6000, an IRI contains filter 9000 and a ContainsFilter 10000.
   */
  private final long baseCost;

  private final CompactDictionary dictionary;

  public CostEstimator(
    PvIndices tripleIndex,
    CtcIndices directedIndex,
    String indexName,
    long baseCost
  ) {
    this.tripleIndex = tripleIndex;
    this.dictionary = tripleIndex.getDictionary();
    this.indexName = indexName;
    this.baseCost = baseCost;
    this.directedIndex = directedIndex;
  }

  public void estimate(Constraint constraint) {
    estimateCost(constraint);
  }

  public void estimateConjunction(Conjunction conjunction) {
    long maxCost = 0;
    // Each child is estimated before it is read, so its cost is already set when the maximum and
    // the sort use it.
    for (Constraint c : conjunction.getConstraints()) {
      estimateCost(c);
      maxCost = Math.max(c.getCost(), maxCost);
    }
    // An empty conjunction gets cost 0.
    conjunction.setCost(maxCost);
    // Sorts in place in ascending order, so child costs of 6000, 0 and 1000 become 0, 1000 and
    // 6000, with the cheapest child first.
    Collections.sort(conjunction.getConstraints());
  }

  public void estimateDisjunction(Disjunction disjunction) {
    // Works on a copy of the list of children; the estimates still land on the children themselves
    // because the copy holds the same objects.
    List<Constraint> constraints = new ArrayList<>(disjunction.getConstraints());
    long maxCost = 0;
    for (Constraint c : constraints) {
      estimateCost(c);
      maxCost = Math.max(c.getCost(), maxCost);
    }
    constraints.sort(Collections.reverseOrder());
    disjunction.setCost(maxCost);
  }

  public void estimateCategory(CategoryConstraint categoryConstraint) {
    categoryConstraint.setCost(baseCost);
  }

  public void estimateLiteralProperty(LiteralPropertyConstraint literalPropertyConstraint) {
    literalPropertyConstraint.setCost(baseCost * 6);
  }

  public void estimateIndividualFilter(ContainsFilter filter) {
    filter.setCost(baseCost * 10);
  }

  private void estimateIndividualSet(IndividualSetConstraint individualConstraint) {
    // A cost of zero puts explicit individual sets ahead of any sibling with a positive cost when
    // a conjunction is sorted.
    individualConstraint.setCost(0);
  }

  private void estimateContainsFilter(IndividualIriContainsFilter individualIriContainsFilter) {
    individualIriContainsFilter.setCost(baseCost * 9);
  }

  public void estimateCost(Constraint constraint) {
    // The order of the branches matters. CategoryConstraint and LiteralPropertyConstraint are both
    // AttributeFilters, so they must be tested before the generic AttributeFilter branch, or they
    // would be costed by an index lookup. A type that matches no branch keeps its current cost.
    if (constraint instanceof Conjunction conjunction) {
      estimateConjunction(conjunction);
    } else if (constraint instanceof Disjunction disjunction) {
      estimateDisjunction(disjunction);
    } else if (constraint instanceof CategoryConstraint categoryConstraint) {
      estimateCategory(categoryConstraint);
    } else if (constraint instanceof LiteralPropertyConstraint literalPropertyConstraint) {
      estimateLiteralProperty(literalPropertyConstraint);
    } else if (constraint instanceof ContainsFilter individualFilter) {
      estimateIndividualFilter(individualFilter);
    } else if (constraint instanceof IndividualSetConstraint individualConstraint) {
      estimateIndividualSet(individualConstraint);
    } else if (constraint instanceof AttributeFilter patternConstraint) {
      // Other attribute filters, such as ExistsFilter, are costed by counting their matches in the
      // index.
      constraint.setCost(
        estimatePattern(patternConstraint.getCriterion())
      );
    } else if (constraint instanceof IndividualIriContainsFilter individualIriContainsFilter) {
      estimateContainsFilter(individualIriContainsFilter);
    }
  }

  private long estimatePattern(DirectedTerm criterion) {
    EdgeDirection direction = criterion.getDirection();
    // In this pattern the criterion's subject is the property IRI, so it is looked up in the
    // predicate role.
    long predicate = dictionary.findId(criterion.getSubject(), TripleRole.PREDICATE);
    long value;
    // An outbound pattern looks the value up as an object; any other direction looks it up as a
    // subject.
    if (direction.equals(EdgeDirection.OUT)) {
      value = dictionary.findId(criterion.getObject(), TripleRole.OBJECT);
    } else {
      value = dictionary.findId(criterion.getObject(), TripleRole.SUBJECT);
    }
    IdTriple triple;
    if (direction.equals(EdgeDirection.OUT)) {
      // The end being searched for is left as 0: OUT gives (0, p, v), and any other direction
      // gives (v, p, 0).
      triple = new IdTriple(0, predicate, value);
    } else {
      triple = new IdTriple(value, predicate, 0);
    }
    long numResults;
    // Literal values go through the string query of the triple index; other values go through the
    // directed index, which also takes the direction.
    if (dictionary.isLiteral(value)) {
      numResults = this.tripleIndex.queryByString(indexName,
        triple,
        null).size();
    } else {
      numResults = this.directedIndex.queryByName(indexName, triple, direction, null).size();
    }
    // The cost is the raw hit count and is not scaled by baseCost the way the fixed estimates are.
    return numResults;
  }
}
