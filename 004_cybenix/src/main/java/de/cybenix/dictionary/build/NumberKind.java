/*
 * The declaration order drives comparisons involving non-finite values: earlier constants sort
 * lower.
 */
package de.cybenix.dictionary.build;

public enum NumberKind {
  NEG_INF,
  FINITE,
  POS_INF,
  NAN
}
