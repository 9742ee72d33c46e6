/*
 * The preprocessing steps that AxiomIndexBuilder can apply before indexing.
 */
package de.cybenix.build;

public enum PreprocessingStep {
    SKOS_2_RDFS_TRANSFORMER,
}
