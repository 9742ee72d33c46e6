/*
 * Runs one action inside a transaction and turns its output into the caller's response type O. A
 * transaction is opened on the shared context, data changes are checked on async routes, the
 * action is built from the context's action factory, and its result passes through dtoMapper then
 * resultMapper before commit. Any throwable rolls back. Failures the ErrorMapper recognises become
 * a QueryResult through the ResponseMapper; others propagate, and resultConverter only runs on a
 * result.
 */
package de.cybenix.semspect.server.core.request;

import de.cybenix.semspect.server.core.CoreSettings;
import de.cybenix.semspect.server.core.action.Action;
import de.cybenix.semspect.server.core.action.ActionFactory2;
import de.cybenix.semspect.server.core.action.ErrorMapper;
import de.cybenix.semspect.server.core.context.ContextAccessMode;
import de.cybenix.semspect.server.core.context.ContextTransactionInfo;
import de.cybenix.semspect.server.core.context.Route;
import de.cybenix.semspect.server.core.context.TransactionalContext;
import de.cybenix.semspect.server.core.exception.SemspectException;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

import java.util.Optional;
import java.util.StringJoiner;
import java.util.function.Function;

import org.tinylog.Logger;

/**
 * A query executor runs higher level interface actions and manages transactional environment.
 *
 * @param <O> Target type of the converted application result
 */
public class QueryExecutor<O> {

	final Function<ActionFactory2, Action<?>> actionFactory;
	final TransactionalContext context;
	final Function<DataTransferObject, DataTransferObject> dtoMapper;
	final Function<DataTransferObject, QueryResult> resultMapper;
	final ContextAccessMode dataScope;
	final BackendDataVersionUpdate routeInfo;

	private final ErrorMapper errorHandler;
	private final ResponseMapper errorResponseMapper;
	private final ResponseFactory<O> resultConverter;
	private final Route route;

	QueryExecutor(
	  final Function<ActionFactory2, Action<?>> actionFactory,
	  final TransactionalContext context,
	  final Function<DataTransferObject, DataTransferObject> dtoMapper,
	  final Function<DataTransferObject, QueryResult> resultMapper,
	  final ContextAccessMode dataScope,
	  final BackendDataVersionUpdate routeInfo,
	  final ErrorMapper errorHandler,
	  final ResponseMapper errorResponseMapper,
	  final ResponseFactory<O> resultConverter,
	  final Route route
	) {
		this.actionFactory = actionFactory;
		this.context = context;
		this.dtoMapper = dtoMapper;
		this.resultMapper = resultMapper;
		this.dataScope = dataScope;
		this.routeInfo = routeInfo;
		this.errorHandler = errorHandler;
		this.errorResponseMapper = errorResponseMapper;
		this.resultConverter = resultConverter;
		this.route = route;
	}

	public O execute() {
		final QueryResult result = runWithTransaction();
		Logger.debug("Mapping result {}", result);
		return resultConverter.create(result);
	}

	private QueryResult runWithTransaction() {
		// try-with-resources closes the transaction info after commit or rollback, before the
		// outer catch sees any failure.
		try (final ContextTransactionInfo transactionInfo = context.beginTransaction(dataScope, routeInfo, route)) {
			try {
				checkDataChanges();
				Logger.debug("Running query {}", this);
				final QueryResult result = fetchResult();
				Logger.debug("Obtained result {}", result);
				transactionInfo.commit();
				return result;
			} catch (Throwable e) {
				transactionInfo.rollback();
				throw e;
			}
		} catch (Throwable e) {
			if (CoreSettings.debugEnabled) { e.printStackTrace(); }
			// An empty Optional means the error mapper does not know this failure, so it is
			// rethrown and execute returns nothing.
			final Optional<?> mappedException = errorHandler.map(e);
			if (mappedException.isPresent()) {
				// The mapped value is cast to SemspectException; any other type would throw
				// ClassCastException here.
				return errorResponseMapper.map((SemspectException) mappedException.get());
			}
			throw e;
		}
	}

	private QueryResult fetchResult() {
		// Order matters: the action runs first, then its DTO is reshaped, then wrapped as a
		// QueryResult.
		final DataTransferObject frontendResult = createAction().execute();
		final DataTransferObject mappedResult = dtoMapper.apply(frontendResult);
		return resultMapper.apply(mappedResult);
	}

	private Action<?> createAction() {
		return actionFactory.apply(context.getActionFactory());
	}

	/**
	 * Runs inside the transaction, before the action is built; only asynchronous routes ask the
	 * data monitor for changes.
	 */
	private void checkDataChanges() {
		if (route.isAsync()) {
			Logger.debug("Checking for Data changes on route {}", route);
			context.getEnvironment().getDataMonitor().checkForChanges();
		} else {
			Logger.debug("Not checking for data changes on route {}", route);
		}
	}

	@Override
	public String toString() {
		// No fields are added, so the debug log shows only the class name in brackets.
		return new StringJoiner(
		  ", ",
		  QueryExecutor.class.getSimpleName() + "[",
		  "]"
		)
		  .toString();
	}
}
