/*
 * Maps each access mode to a LockMode; SERVER_TRANSACTION_WRITE and READ_WRITE both use
 * LockMode.READ_WRITE.
 */
package de.cybenix.semspect.server.core.instance;

import de.cybenix.utils.common.transaction.LockMode;

public enum AccessMode {

    READ(LockMode.READ),

    READ_WRITE(LockMode.READ_WRITE),

    SERVER_TRANSACTION_WRITE(LockMode.READ_WRITE);

    final LockMode mode;

    AccessMode(LockMode mode) {
        this.mode = mode;
    }

    public LockMode getMode() {
        return mode;
    }
}
