package de.cybenix.semspect.server.core.action;

/**
 * Options read when saving an exploration: issue a new id, or skip rollback on failure.
 */
public enum SaveOption {
	CREATE_NEW_ID, DO_NOT_ROLLBACK_ON_FAILURE
}
