/*
 * Lists six ways a property query can select predicates.
 */
package de.cybenix.classhierarchy;

public enum PropertyHierarchyMode {
	EQUIVALENT_PREDS,
	EQUIVALENT_AND_DESCENDANT_PREDS,
	EQUIVALENT_AND_ANCESTOR_PREDS,
	ONLY_ANCESTOR_PREDS,
	ONLY_DESCENDANT_PREDS,
	SMALLEST_PRED_IRI
}
