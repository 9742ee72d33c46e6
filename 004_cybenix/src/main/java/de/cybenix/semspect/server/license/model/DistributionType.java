package de.cybenix.semspect.server.license.model;

/**
 * All supported distribution types
 */
public enum DistributionType {
  /**
   * Names are matched case-sensitively against the second scope part.
   */
  RDF,
  NEO4J
}
