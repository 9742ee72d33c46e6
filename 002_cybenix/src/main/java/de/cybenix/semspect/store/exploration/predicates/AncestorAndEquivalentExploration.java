/*
 * Collects, for every node in the exploration node list, the predicates that the property
 * hierarchy relates to the predicate of that node's annotation, and adds each one to a new
 * exploration table along with the node and its reversal flag. The work runs in two passes over
 * the nodes. The first adds ancestor-only predicates for every node. The second adds equivalent
 * predicates, but only for nodes whose annotation carries a nonzero equivalence flag. Results per
 * predicate id are cached in two maps, so a predicate shared by many nodes is resolved through the
 * reasoner and dictionary once, and the caches outlive a single explore call.
 */
package de.cybenix.semspect.store.exploration.predicates;

import de.cybenix.dictionary.CompactDictionary;
import de.cybenix.closure.model.InverseMode;
import de.cybenix.closure.model.PredicateScope;
import de.cybenix.closure.model.PropertyHierarchy;
import de.cybenix.commons.query.model.PredicateDirection;
import de.cybenix.rdf.bitmap.quadruples.Annotation;
import de.cybenix.commons.rdf.terms.TermPosition;
import de.cybenix.semspect.store.indices.property.ClosureIndices;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public class AncestorAndEquivalentExploration {

    private final ClosureIndices                         index;
    private final ExplorationNodeList                    nodes;
    private final PropertyHierarchy                      reasoner;
    private final CompactDictionary                      dictionary;
    /**
     * Keyed by predicate id; entries are added on first lookup and kept for the life of this
     * object.
     */
    private final Map<Long, TreeSet<PredicateReference>> ancestorCache   = new HashMap<>();
    private final Map<Long, TreeSet<PredicateReference>> equivalentCache = new HashMap<>();


    public AncestorAndEquivalentExploration(PropertyHierarchy reasoner, ClosureIndices index, ExplorationNodeList nodes) {
        this.reasoner   = reasoner;
        this.index      = index;
        this.dictionary = index.getDictionary();
        this.nodes      = nodes;
    }


    /**
     * The TreeSet keeps references in their natural order and drops duplicates by comparison, so
     * two ids that decode to the same string yield one entry.
     */
    private TreeSet<PredicateReference> ancestorPredicates(long id) {
        return ancestorCache.computeIfAbsent(id, k -> {
            TreeSet<PredicateReference> preds = new TreeSet<>();
            for (Long predId : reasoner.getPredicates(k, PredicateScope.ONLY_ANCESTOR_PREDS, InverseMode.NON_INVERSE)) {
                String predStr = dictionary.decode(predId, TermPosition.PREDICATE).toString();
                // The decoded string fills both name slots, and the direction is always
                // NON_INVERSE, matching the NON_INVERSE query above.
                preds.add(new PredicateReference(predStr, predStr, PredicateDirection.NON_INVERSE));
            }
            return preds;
        });
    }


    private TreeSet<PredicateReference> equivalentPredicates(long id) {
        return equivalentCache.computeIfAbsent(id, k -> {
            TreeSet<PredicateReference> preds = new TreeSet<>();
            for (Long predId : reasoner.getPredicates(k, PredicateScope.EQUIVALENT_PREDS, InverseMode.NON_INVERSE)) {
                String predStr = dictionary.decode(predId, TermPosition.PREDICATE).toString();
                preds.add(new PredicateReference(predStr, predStr, PredicateDirection.NON_INVERSE));
            }
            return preds;
        });
    }


    /**
     * Each call builds a new table, but the caches fill up across calls; ancestor entries are
     * added before equivalent ones.
     */
    public ExplorationTable explore() {
        ExplorationTable table = new ExplorationTable(10000);
        addAncestorOnlyPredicates(table);
        addEquivalentPredicates(table);
        return table;
    }


    private void addAncestorOnlyPredicates(ExplorationTable table) {
        for (int i = 0; i < nodes.size(); i++) {
            int b = nodes.getNode(i);
            boolean rev = nodes.isReversed(i);
            // The node's annotation supplies the predicate id; nodes sharing a predicate reuse the
            // same cached set.
            for (PredicateReference newPred : ancestorPredicates(index.getAnnotation(b).getPredicateId())) {
                table.add(dictionary, newPred, b, rev);
            }
        }
    }


    private void addEquivalentPredicates(ExplorationTable table) {
        for (int i = 0; i < nodes.size(); i++) {
            int b = nodes.getNode(i);
            boolean rev = nodes.isReversed(i);
            Annotation annotation = index.getAnnotation(b);
            // The id is read even when the flag check below skips the node.
            final long pid = annotation.getPredicateId();
            // equivalent predicates are only added for flagged annotations
            if (annotation.getEquivalenceFlag() != 0L) {
                for (PredicateReference newPred : equivalentPredicates(pid)) {
                    table.add(dictionary, newPred, b, rev);
                }
            }
        }
    }
}
