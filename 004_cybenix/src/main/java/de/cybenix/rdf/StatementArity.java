/*
 * Whether a statement has three parts (triple) or four (quadruple).
 */
package de.cybenix.rdf;

public enum StatementArity {
    TRIPLE, QUADRUPLE
}
