/*
 * Supplies ContextManager instances with contexts, each wrapping a new transaction opened from the
 * shared session.
 */
package de.cybenix.semspect.server.neo4japp.data;

import de.cybenix.utils.common.context.AccessMode;
import de.cybenix.utils.common.context.Context;
import de.cybenix.utils.common.context.ContextFactory;
import de.cybenix.utils.common.context.ContextManager;
import de.cybenix.utils.common.context.ContextOption;
import de.cybenix.utils.common.context.TransactionContext;

class TransactionFactory extends ContextFactory {
    final Neo4jSession sessionProvider;
     TransactionFactory(final Neo4jSession sessionProvider) {
         this.sessionProvider = sessionProvider;
     }

    /**
     * Opens the transaction with beginRead and records the owner, access level and options on the
     * context.
     */
    public TransactionContext<Neo4jTransaction> createTransaction(final ContextManager<TransactionContext<Neo4jTransaction>> owner, final AccessMode level, final ContextOption... options) {
        final var tx = sessionProvider.beginRead();
        return new TransactionContext<>(tx, owner, level, options);
    }


    /**
     * Untyped entry point used by the context framework; forwards to createTransaction.
     */
    @Override
    public Context create(final ContextManager owner, final AccessMode level, final ContextOption[] options) {
        return createTransaction(owner, level, options);
    }
}
