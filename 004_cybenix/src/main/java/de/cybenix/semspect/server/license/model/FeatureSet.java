package de.cybenix.semspect.server.license.model;

/**
 * All supported feature sets
 */
public enum FeatureSet {
  /**
   * Only SERVER licenses may carry a non-zero session count.
   */
  FREE,
  SERVER
}
