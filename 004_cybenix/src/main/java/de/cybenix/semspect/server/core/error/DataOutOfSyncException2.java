/*
 * Fixes code DATA_OUT_OF_SYNC, mapped to HTTP 399, with a constant message.
 */
package de.cybenix.semspect.server.core.error;

public abstract class DataOutOfSyncException2 extends SemspectException {

    public DataOutOfSyncException2() {
        super(ErrorCode.DATA_OUT_OF_SYNC, "data out of sync");
    }
}
