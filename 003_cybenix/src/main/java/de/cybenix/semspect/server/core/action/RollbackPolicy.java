package de.cybenix.semspect.server.core.action;

/**
 * An enumeration of possible rollback policies
 */
public enum RollbackPolicy {

    /** Prevent rollback in case of an error */
    DO_NOT_ROLLBACK_ON_FAILURE

}
