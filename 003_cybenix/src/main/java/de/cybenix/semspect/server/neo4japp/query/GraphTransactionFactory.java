/*
 * Supplies the transactions of a TransactionManager: each request opens a graph transaction and
 * wraps it together with the parent manager, the type and the attributes.
 */
package de.cybenix.semspect.server.neo4japp.query;

import de.cybenix.utils.transaction.ValueTransaction;
import de.cybenix.utils.transaction.TransactionProperty;
import de.cybenix.utils.transaction.TransactionFactory;
import de.cybenix.utils.transaction.TransactionManager;
import de.cybenix.utils.transaction.TransactionType;

/**
 * Wraps each graph transaction in a ValueTransaction so TransactionManager can track and finish
 * it.
 */
class GraphTransactionFactory extends TransactionFactory<ValueTransaction<GraphTransaction>> {
    final TransactionalGraph graph;

    GraphTransactionFactory(TransactionalGraph graph) {
        this.graph = graph;
    }

    public ValueTransaction<GraphTransaction> newTransaction(TransactionManager<ValueTransaction<GraphTransaction>> parent,
                                                              TransactionType type, TransactionProperty... attributes) {
        // beginRead is called for every requested type, including READ_WRITE; the returned wrapper
        // holds the new graph transaction.
        return new ValueTransaction<>(graph.beginRead(), parent, type, attributes);
    }

    @Override
    public ValueTransaction<GraphTransaction> create(TransactionManager parent, TransactionType type, TransactionProperty[] attributes) {
        // The raw-typed override that TransactionFactory requires forwards to newTransaction
        // unchanged.
        return newTransaction(parent, type, attributes);
    }

}
