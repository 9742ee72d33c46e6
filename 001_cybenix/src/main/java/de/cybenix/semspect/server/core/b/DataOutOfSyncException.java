/*
 * Abstract base whose subclasses all share DATA_OUT_OF_SYNC and one fixed message.
 */
package de.cybenix.semspect.server.core.b;

public abstract class DataOutOfSyncException extends QueryFailedException {

    public DataOutOfSyncException() {
		super(ErrorCode.DATA_OUT_OF_SYNC, "data out of sync");
	}
}
