/*
 * Opens context transactions on one graph. Each call begins a graph transaction of the requested
 * type right away and wraps it, with the manager and properties, in a Neo4jTransactionResult.
 */
package de.cybenix.semspect.server.neo4japp.context;

import de.cybenix.semspect.server.core.context.ContextTransaction;
import de.cybenix.semspect.server.neo4japp.query.TransactionalGraph;
import de.cybenix.utils.transaction.TransactionProperty;
import de.cybenix.utils.transaction.TransactionFactory;
import de.cybenix.utils.transaction.TransactionManager;
import de.cybenix.utils.transaction.TransactionType;

class Neo4jTransactionFactory extends TransactionFactory<ContextTransaction> {

    /**
     * The graph that every transaction of this factory is begun on.
     */
    final TransactionalGraph graph;

    Neo4jTransactionFactory(TransactionalGraph graph) {
        this.graph = graph;
    }

    public ContextTransaction newTransaction(TransactionManager<ContextTransaction> manager, TransactionType type, TransactionProperty... attributes) {
        return new Neo4jTransactionResult(manager, type, graph.begin(type), attributes);
    }

    /**
     * This raw-typed override only forwards to newTransaction.
     */
    @Override
    public ContextTransaction create(TransactionManager manager, TransactionType type, TransactionProperty[] attributes) {
        return newTransaction(manager, type, attributes);

    }
}
