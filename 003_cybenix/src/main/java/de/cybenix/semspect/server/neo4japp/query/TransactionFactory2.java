package de.cybenix.semspect.server.neo4japp.query;

import de.cybenix.semspect.server.neo4japp.database.GraphDatabase;

import de.cybenix.utils.transaction.Attribute2;
import de.cybenix.utils.common.transaction.TransactionFactory;
import de.cybenix.utils.transaction.TransactionManager;
import de.cybenix.utils.transaction.TransactionType;
import de.cybenix.utils.transaction.Transaction2;

/**
 * Creates GraphTransactions, each with a fresh session opened on the graph.
 */
class TransactionFactory2
        extends TransactionFactory {

    final GraphDatabase graph;

    TransactionFactory2(GraphDatabase graph) {
        this.graph = graph;
    }

    public GraphTransaction newTransaction(
            TransactionManager<GraphTransaction> manager,
            TransactionType type, Attribute2... attrs
    ) {
        return new GraphTransaction(graph.beginSession(), graph, manager, type, attrs);
    }

    /**
     * The raw-typed entry point used by the manager; it delegates to newTransaction.
     */
    @Override
    public Transaction2 openTransaction(
            TransactionManager manager, TransactionType type, Attribute2[] attributes
    ) {
        return newTransaction(manager, type, attributes);
    }

}
