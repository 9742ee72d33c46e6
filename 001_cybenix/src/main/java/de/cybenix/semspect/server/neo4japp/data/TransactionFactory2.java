/*
 * Transaction factory used by Neo4jSession.wrap: each create call opens a new inner
 * GraphTransaction on the stored Database and wraps it in a Neo4jTransaction with the given
 * manager, type and options.
 */
package de.cybenix.semspect.server.neo4japp.data;

import de.cybenix.semspect.server.neo4japp.db.Database;
import de.cybenix.utils.common.transaction.AbstractTransaction;
import de.cybenix.utils.common.transaction.TransactionFactory;
import de.cybenix.utils.common.transaction.TransactionManager;
import de.cybenix.utils.common.transaction.TransactionOption;
import de.cybenix.utils.common.transaction.TransactionType;

class TransactionFactory2 extends TransactionFactory {

  final Database database;

  TransactionFactory2(Database database) {
    this.database = database;
  }

  public Neo4jTransaction newTransaction(TransactionManager<Neo4jTransaction> accessor, TransactionType type, TransactionOption... options) {

    // The same database also becomes the transaction's session, which it uses for its Cypher
    // prefix and for getQuery.
    return new Neo4jTransaction(database.openTransaction(), this.database, accessor, type, options);
  }

  @Override
  public AbstractTransaction create(TransactionManager accessor, TransactionType type, TransactionOption[] options) {
    return newTransaction(accessor, type, options);
  }
}
