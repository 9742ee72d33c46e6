/*
 * Flags for save actions: mint a new id, or skip rollback after a failure.
 */
package de.cybenix.semspect.server.core.action;

public enum ActionOption {
    CREATE_NEW_ID,
    DO_NOT_ROLLBACK_ON_FAILURE,
}
