/*
 * Creates ExplorationKey transactions for a DatabaseContext's TransactionManager, each carrying
 * this factory's exploration store and data version.
 */
package de.cybenix.semspect.server.backend.rdf;

import de.cybenix.semspect.store.exploration.ExplorationStore;
import de.cybenix.utils.transaction.AbstractTransaction;
import de.cybenix.utils.transaction.TransactionFactory;
import de.cybenix.utils.transaction.TransactionManager;
import de.cybenix.utils.transaction.TransactionProperty;
import de.cybenix.utils.transaction.TransactionType;

class ExplorationFactory extends TransactionFactory {
    final ExplorationStore explorationStore;
    final int dataVersion;

    ExplorationFactory(ExplorationStore explorationStore, int dataVersion) {
        super();
        this.explorationStore = explorationStore;
        this.dataVersion = dataVersion;
    }

    public ExplorationKey newTransaction(TransactionManager<ExplorationKey> manager, TransactionType type, TransactionProperty... properties) {
        // dataVersion is passed as the key's index, so it ends up in the upper 32 bits of each
        // transaction key.
        return new ExplorationKey(this.explorationStore, dataVersion, manager, type, properties);
    }

    /**
     * Raw-typed override demanded by TransactionFactory; it only forwards to the typed
     * newTransaction.
     */
    @Override
    public AbstractTransaction create(TransactionManager manager, TransactionType type, TransactionProperty[] properties) {
        return newTransaction(manager, type, properties);
    }
}
