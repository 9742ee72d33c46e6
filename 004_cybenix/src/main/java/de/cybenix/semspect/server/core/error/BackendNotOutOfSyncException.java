/*
 * Signals BACKEND_NOT_OUT_OF_SYNC, which ErrorCode maps to HTTP 200, and carries the given data
 * version for handlers to read.
 */
package de.cybenix.semspect.server.core.error;

import de.cybenix.semspect.server.core.model.DataVersionId;

public class BackendNotOutOfSyncException extends SemspectException {

	private final DataVersionId state;

	public BackendNotOutOfSyncException(DataVersionId state) {
		super(ErrorCode.BACKEND_NOT_OUT_OF_SYNC, "backend not out of sync");
		this.state = state;
	}

	public DataVersionId getState() {
		return state;
	}
}
