/*
 * Adds, for every node in the exploration node list, all predicates that the property hierarchy
 * reports as equivalent to or ancestors of the predicate of that node's annotation. Unlike the
 * two-pass variant, it makes a single reasoner query per predicate with the combined scope and
 * applies no equivalence-flag check, so every node gets both kinds. Results are cached per
 * predicate id across explore calls, and each call fills a new table.
 */
package de.cybenix.semspect.store.exploration.predicates;

import de.cybenix.dictionary.CompactDictionary;
import de.cybenix.closure.model.InverseMode;
import de.cybenix.closure.model.PredicateScope;
import de.cybenix.closure.model.PropertyHierarchy;
import de.cybenix.commons.query.model.PredicateDirection;
import de.cybenix.commons.rdf.terms.TermPosition;
import de.cybenix.semspect.store.indices.property.ClosureIndices;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public class EquivalentAndAncestorExploration {

    private final ClosureIndices                           index;
    private final ExplorationNodeList                      nodes;
    private final PropertyHierarchy                        reasoner;
    private final CompactDictionary                        dictionary;
    // predicate id -> its equivalent and ancestor predicates
    private final Map<Long, TreeSet<PredicateReference>>   cache = new HashMap<>();

    public EquivalentAndAncestorExploration(PropertyHierarchy reasoner, ClosureIndices index, ExplorationNodeList nodes)
    {
        this.reasoner   = reasoner;
        this.index      = index;
        this.dictionary = index.getDictionary();
        this.nodes      = nodes;
    }


    /**
     * Decoded names fill both name slots with direction NON_INVERSE; the sorted set removes
     * duplicates that decode alike.
     */
    private TreeSet<PredicateReference> equivalentAndAncestorPredicates(long id)
    {
        return cache.computeIfAbsent(id, k -> {
            TreeSet<PredicateReference> preds = new TreeSet<>();
            for (Long predId : reasoner.getPredicates(k, PredicateScope.EQUIVALENT_AND_ANCESTOR_PREDS, InverseMode.NON_INVERSE)) {
                String predStr = dictionary.decode(predId, TermPosition.PREDICATE).toString();
                preds.add(new PredicateReference(predStr, predStr, PredicateDirection.NON_INVERSE));
            }
            return preds;
        });
    }


    public ExplorationTable explore() {
        ExplorationTable table = new ExplorationTable(10000);
        for (int i = 0; i < nodes.size(); i++) {
            int b = nodes.getNode(i);
            boolean rev = nodes.isReversed(i);
            // Node b and its reversal flag are recorded with every predicate from the cached set
            // for b's annotation predicate.
            for (PredicateReference newPred : equivalentAndAncestorPredicates(index.getAnnotation(b).getPredicateId())) {
                table.add(dictionary, newPred, b, rev);
            }
        }
        return table;
    }
}
