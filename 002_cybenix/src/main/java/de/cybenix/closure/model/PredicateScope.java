/*
 * Six predicate selections that a PredicateQuery holds as its mode.
 */
package de.cybenix.closure.model;

public enum PredicateScope {
    EQUIVALENT_PREDS,
    EQUIVALENT_AND_DESCENDANT_PREDS,
    EQUIVALENT_AND_ANCESTOR_PREDS,
    ONLY_ANCESTOR_PREDS,
    ONLY_DESCENDANT_PREDS,
    SMALLEST_PRED_IRI;
}
