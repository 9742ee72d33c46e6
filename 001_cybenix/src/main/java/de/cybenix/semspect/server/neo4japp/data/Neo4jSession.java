/*
 * Puts a Database behind a TransactionManager of Neo4jTransaction. openTransaction begins and
 * starts a READ transaction through the manager, and the manager's factory opens the inner
 * GraphTransaction on the wrapped database. On commit or rollback, the current transaction's inner
 * transaction is committed or rolled back and then closed in a finally block, so it is closed even
 * if that step throws. databaseName and getKnownIds delegate to the wrapped database.
 */
package de.cybenix.semspect.server.neo4japp.data;

import de.cybenix.semspect.server.core.b.UnsupportedQueryException;
import de.cybenix.semspect.server.neo4japp.db.Database;
import de.cybenix.semspect.server.neo4japp.db.GraphTransaction;
import de.cybenix.utils.common.transaction.AbstractTransaction;
import de.cybenix.semspect.server.neo4japp.data.TransactionFactory;
import de.cybenix.utils.common.transaction.TransactionManager;
import de.cybenix.utils.common.transaction.TransactionType;

import java.util.Set;

import org.neo4j.graphdb.NotInTransactionException;

public class Neo4jSession
  extends TransactionManager<Neo4jTransaction> implements Database {

  private final Database graphDatabase;

  Neo4jSession(
    TransactionFactory<Neo4jTransaction> transactionFactory,
    Database graphDb) {
    super(transactionFactory);
    this.graphDatabase = graphDb;
  }

  /**
   * Installs TransactionFactory2 on the same database, so every new transaction opens its inner
   * transaction there.
   */
  public static Neo4jSession wrap(Database graphDatabase) {
    var tf = new TransactionFactory2(graphDatabase);
    return new Neo4jSession(tf, graphDatabase);
  }

  @Override
  protected void onCommit(AbstractTransaction transaction) {
    try {
      currentTransaction().inner.commit();
    } finally {
      currentTransaction().inner.close();
    }
  }

  @Override
  protected void onRollback(AbstractTransaction transaction) {
    try {
      currentTransaction().inner.rollback();
    } finally {
      currentTransaction().inner.close();
    }
  }

  /**
   * A NotInTransactionException from begin or start is rethrown as UnsupportedQueryException.
   */
  public Neo4jTransaction beginRead() {
    try {
      var tx = begin(TransactionType.READ);
      tx.start();
      return tx;
    } catch (NotInTransactionException e) {
      throw new UnsupportedQueryException("Before calling beginTx() method " +
        "open a transaction with correct privileges via begin(Type)-method.");
    }
  }

  @Override
  public String databaseName() {
    return graphDatabase.databaseName();
  }

  @Override
  public Set<Long> getKnownIds() {
    return graphDatabase.getKnownIds();
  }

  @Override
  public GraphTransaction openTransaction() {
    return beginRead();
  }
}
