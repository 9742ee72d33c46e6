/*
 * Options for UpdateSavedExplorationAction; the single constant makes a failed update skip both
 * rollbacks.
 */
package de.cybenix.semspect.server.core.action;

public enum RollbackPolicy {
  DO_NOT_ROLLBACK_ON_FAILURE
}
