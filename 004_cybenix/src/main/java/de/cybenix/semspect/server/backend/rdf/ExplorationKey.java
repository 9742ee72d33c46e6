/*
 * A transaction whose numeric key joins a data version with the store's exploration version, fixed
 * when the transaction is created.
 */
package de.cybenix.semspect.server.backend.rdf;

import de.cybenix.semspect.store.exploration.ExplorationStore;
import de.cybenix.utils.transaction.AbstractTransaction;
import de.cybenix.utils.transaction.TransactionManager;
import de.cybenix.utils.transaction.TransactionProperty;
import de.cybenix.utils.transaction.TransactionType;

public class ExplorationKey extends AbstractTransaction {
    private final ExplorationStore exploration;
    private final int index;
    private final long key;

    public ExplorationKey(ExplorationStore exploration, int index, TransactionManager<?> manager, TransactionType type, TransactionProperty... properties) {
        super(manager, type, properties);
        this.exploration = exploration;
        this.index = index;
        // Computed once here, so later store version changes show only through computeKey; index 2
        // with version 5 gives 2·2^32 + 5 = 8589934597.
        this.key = computeKey();
    }

    public long getKey() {
        return key;
    }

    // index in the upper 32 bits, store revision in the lower bits
    public long computeKey() {
        return ((long) this.index << 32) | this.exploration.getExplorationObject().getVersion();
    }
}
