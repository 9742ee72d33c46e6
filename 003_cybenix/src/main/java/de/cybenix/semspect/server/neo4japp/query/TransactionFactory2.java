/*
 * Builds GraphTransactions for the TransactionManager; each one gets a freshly opened session from
 * the wrapped graph plus the graph itself.
 */
package de.cybenix.semspect.server.neo4japp.query;

import de.cybenix.semspect.server.neo4japp.database.GraphDatabase;

import de.cybenix.utils.transaction.TransactionProperty;
import de.cybenix.utils.transaction.TransactionFactory;
import de.cybenix.utils.transaction.TransactionManager;
import de.cybenix.utils.transaction.TransactionType;
import de.cybenix.utils.transaction.AbstractTransaction;

class TransactionFactory2
        extends TransactionFactory<GraphTransaction> {

    final GraphDatabase graph;

    TransactionFactory2(GraphDatabase graph) {
        this.graph = graph;
    }

    public GraphTransaction newTransaction(
            TransactionManager<GraphTransaction> manager,
            TransactionType type, TransactionProperty... attrs
    ) {
        return new GraphTransaction(graph.beginSession(), graph, manager, type, attrs);
    }

    /**
     * Receives the manager as a raw type and forwards it, the type and the attributes to
     * newTransaction.
     */
    @Override
    public GraphTransaction create(
            TransactionManager manager, TransactionType type, TransactionProperty[] attributes
    ) {
        return newTransaction(manager, type, attributes);
    }

}
