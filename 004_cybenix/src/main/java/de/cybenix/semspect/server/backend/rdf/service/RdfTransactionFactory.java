/*
 * Creates transactions that carry the shared database context as their value, so every transaction
 * from a manager built on this factory sees the same backend. create forwards the manager, type
 * and properties unchanged to newTransaction.
 */
package de.cybenix.semspect.server.backend.rdf.service;

import de.cybenix.semspect.server.backend.rdf.DatabaseContext;
import de.cybenix.utils.transaction.AbstractTransaction;
import de.cybenix.utils.transaction.TransactionFactory;
import de.cybenix.utils.transaction.TransactionManager;
import de.cybenix.utils.transaction.TransactionProperty;
import de.cybenix.utils.transaction.TransactionType;
import de.cybenix.utils.transaction.ValueTransaction;

class RdfTransactionFactory extends TransactionFactory {

	final DatabaseContext rdfBackend;

	RdfTransactionFactory(DatabaseContext rdfBackend) {
		this.rdfBackend = rdfBackend;
	}

	public ValueTransaction<DatabaseContext> newTransaction(TransactionManager<ValueTransaction<DatabaseContext>> tm,
			TransactionType type, TransactionProperty... properties) {
		return new ValueTransaction<>(rdfBackend, tm, type, properties);
	}

	@Override
	public AbstractTransaction create(TransactionManager manager, TransactionType type,
			TransactionProperty[] properties) {
		return newTransaction(manager, type, properties);
	}
}
