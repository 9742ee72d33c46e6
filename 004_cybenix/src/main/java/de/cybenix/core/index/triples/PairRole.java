/*
 * Names two triple components, SUBJECT and OBJECT, as enum constants.
 */
package de.cybenix.core.index.triples;

public enum PairRole {
    SUBJECT,
    OBJECT
}
