/*
 * Counts, for one center class given by its term, how it links to each neighboring class known to
 * the connection manager, producing one CtCConnection per neighbor with at least one match.
 * Forward ids are the neighbors reached by outgoing edges, and backward ids are those with edges
 * into the center. Both the center term and the neighbor names are resolved with the OBJECT role.
 * There are three ways to count: distinct linked instances from the raw index; counts restricted
 * to a set of individuals through the connection finder; and those filtered counts run as Callable
 * tasks on an executor the caller supplies.
 */
package de.cybenix.semspect.store.exploration.strategy;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.index.iter.SizedTripleIterator;
import de.cybenix.a.k.log.LogContext;
import de.cybenix.semspect.store.query.connection.ConnectionFinder;
import de.cybenix.semspect.store.indices.CtCConnection;
import de.cybenix.semspect.store.report.model.EdgeDirection;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.roaringbitmap.RoaringBitmap;

/**
 * Collects connection statistics between a center class and its directly connected classes.
 */
public class ExplorationStatsCollector extends ExplorationContext {
	
	public ExplorationStatsCollector(ConnectionFinder connectionFinder) {
		super(connectionFinder);
	}
	
	/**
	 * Fetches the number of connections to the center node. Only includes
	 * connections that have at least one match.
	 *
	 * @param center the exploration center
	 * @return a populated {@link ExplorationResult}
	 */
	public ExplorationResult buildSummary(String center) {
		ExplorationResult result = new ExplorationResult(center);
		result.setIncoming(incomingStats(center));
		result.setOutgoing(outgoingStats(center));
		
		return result;
	}
	
	public ArrayList<CtCConnection> incomingStats(String center) {
		ArrayList<CtCConnection> results = new ArrayList<>();
		long centerId = idResolver.getId(center, TripleRole.OBJECT);
		Set outsiderIds = connectionManager.getBackwardIds(centerId);
		
		for (Object outsider : outsiderIds) {
			// Outsider ids arrive as Integer objects and are widened to long; an element of any
			// other type raises a ClassCastException.
			long outsiderId = (Integer) outsider;
			//collect the distinct subjects linked to the center
			RoaringBitmap linkedSubjects = new RoaringBitmap();
			// The outsider class is placed on the subject side of the query and the center on the
			// object side.
			SizedTripleIterator<IdTriple> triples = indices.queryByIds(outsiderId, centerId, new IdTriple(0, 0, 0), null);
			while (triples.hasNext()) {
				IdTriple triple = triples.next();
				// The bitmap makes the count distinct, so a subject linked by several triples or
				// properties is counted once. Ids are cast to int to fit the bitmap.
				linkedSubjects.add((int) triple.getSubject());
			}
			// Neighbors whose query yields no subjects are left out, so the list holds only
			// nonzero counts.
			if (linkedSubjects.getCardinality() > 0) {
				CtCConnection stats = new CtCConnection();
				stats.setResults(linkedSubjects.getCardinality());
				stats.setCenter(center);
				stats.setOutsider(idResolver.getTerm(outsiderId, TripleRole.OBJECT).toString());
				stats.setConnection(EdgeDirection.IN);
				results.add(stats);
			}
		}
		//put them into a list
		return results;
	}
	
	public ArrayList<CtCConnection> outgoingStats(String center) {
		ArrayList<CtCConnection> results = new ArrayList<>();
		long centerId = idResolver.getId(center, TripleRole.OBJECT);
		// Mirrors incomingStats: the center is the subject side, the outsider is the object side,
		// and distinct objects are counted.
		Set outsiderIds = connectionManager.getForwardIds(centerId);
		for (Object outsider : outsiderIds) {
			long outsiderId = (Integer) outsider;
			RoaringBitmap linkedObjects = new RoaringBitmap();
			SizedTripleIterator<IdTriple> triples = indices.queryByIds(centerId, outsiderId, new IdTriple(0, 0, 0), null);
			while (triples.hasNext()) {
				IdTriple triple = triples.next();
				linkedObjects.add((int) triple.getObject());
			}
			if (linkedObjects.getCardinality() > 0) {
				CtCConnection stats = new CtCConnection();
				stats.setResults(linkedObjects.getCardinality());
				stats.setCenter(center);
				stats.setOutsider(idResolver.getTerm(outsiderId, TripleRole.OBJECT).toString());
				stats.setConnection(EdgeDirection.OUT);
				results.add(stats);
			}
		}
		return results;
	}
	
	
	/**
	 * returns the summary of a filter like set of individuals on non-(inverted) connections to the center.
	 *
	 * @param filter the filter individuals
	 * @param center the center class URI with context
	 * @return the exploration summary
	 */
	public ExplorationResult summarize(Set<Long> filter, String center) {
		ExplorationResult result = new ExplorationResult(center);
		result.setIncoming(incomingStatsFiltered(filter, center));
		result.setOutgoing(outgoingStatsFiltered(filter, center));
		
		return result;
	}
	
	public ArrayList<CtCConnection> outgoingStatsFiltered(Set<Long> filter, String center) {
		ArrayList<CtCConnection> results = new ArrayList<>();
		long centerId = idResolver.getId(center, TripleRole.OBJECT);
		Set outsiderIds = connectionManager.getForwardIds(centerId);
		for (Object outsider : outsiderIds) {
			long outsiderId = (Integer) outsider;
			// The filter restricts the triple subjects, which are the center's instances here, to
			// the given individuals.
			SizedTripleIterator<IdTriple> triples = connectionFinder.matchIterator(filter, TripleRole.SUBJECT, centerId, outsiderId, new IdTriple(0, 0, 0));
			//check where we have entries
			if (triples.size() > 0) {
				CtCConnection stats = new CtCConnection();
				stats.setCenter(center);
				// The count is the size the iterator reports, so no pass over the triples is made.
				stats.setResults(triples.size());
				stats.setOutsider(idResolver.getTerm(outsiderId, TripleRole.OBJECT).toString());
				stats.setConnection(EdgeDirection.OUT);
				results.add(stats);
			}
		}
		return results;
	}
	
	public ArrayList<CtCConnection> incomingStatsFiltered(Set<Long> filter, String center) {
		ArrayList<CtCConnection> results = new ArrayList<>();
		long centerId = idResolver.getId(center, TripleRole.OBJECT);
		Set outsiderIds = connectionManager.getBackwardIds(centerId);
		
		for (Object outsider : outsiderIds) {
			long outsiderId = (Integer) outsider;
			// Here the filter applies to the triple objects, which are the center's instances,
			// while the outsider is on the subject side.
			SizedTripleIterator<IdTriple> triples = connectionFinder.matchIterator(filter, TripleRole.OBJECT, outsiderId, centerId, new IdTriple(0, 0, 0));
			//check where we have entries
			if (triples.size() > 0) {
				CtCConnection stats = new CtCConnection();
				stats.setCenter(center);
				stats.setResults(triples.size());
				stats.setOutsider(idResolver.getTerm(outsiderId, TripleRole.OBJECT).toString());
				stats.setConnection(EdgeDirection.IN);
				results.add(stats);
			}
		}
		return results;
	}
	
	/**
	 * invokeAll blocks until every task has finished. If the wait is interrupted or a task fails,
	 * the error is logged and an {@link IllegalStateException} is thrown.
	 */
	public ExplorationResult summarizeParallel(Set<Long> filter, String center, ExecutorService pool) {
		ExplorationResult result = new ExplorationResult(center);
		List<Callable<CtCConnection>> outgoingCountTasks = outgoingTasks(filter, center);
		List<Callable<CtCConnection>> incomingCountTasks = incomingTasks(filter, center);
		List<Future<CtCConnection>> completedTasks = new ArrayList<>();
		result.setOutgoing(new ArrayList<CtCConnection>());
		result.setIncoming(new ArrayList<CtCConnection>());
		// allTasks is the outgoing list itself, so addAll appends the incoming tasks to it, after
		// the outgoing ones.
		List<Callable<CtCConnection>> allTasks = outgoingCountTasks;
		allTasks.addAll(incomingCountTasks);
		try {
			// invokeAll returns the futures in task order and only after all tasks have completed.
			// get therefore does not wait here; it only rethrows a task's failure as
			// ExecutionException.
			completedTasks = pool.invokeAll(allTasks);
			for (Future<CtCConnection> task : completedTasks) {
				CtCConnection statistic = task.get();
				// Null results are skipped. Otherwise the connection's direction decides which
				// list it joins.
				if (statistic != null) {
					if (statistic.getConnection().equals(EdgeDirection.OUT)) {
						result.getOutgoing().add(statistic);
					} else {
						result.getIncoming().add(statistic);
					}
				}
			}
		} catch (InterruptedException | ExecutionException e) {
			if (e instanceof InterruptedException) {
				// Catching InterruptedException clears the thread's interrupt flag; this restores
				// it so callers can still see it.
				Thread.currentThread().interrupt();
			}
			LogContext.current().errorObject(e);
			throw new IllegalStateException("Connection statistics could not be collected for " + center, e);
		}
		return result;
	}
	
	public List<Callable<CtCConnection>> outgoingTasks(Set<Long> filter, String center) {
		List<Callable<CtCConnection>> tasks = new ArrayList<>();
		long centerId = idResolver.getId(center, TripleRole.OBJECT);
		Set outsiderIds = connectionManager.getForwardIds(centerId);
		for (Object outsider : outsiderIds) {
			long outsiderId = (Integer) outsider;
			// Each task gets the shared index and connection finder, the center's name and id, one
			// outsider id, the direction and the filter. The tasks are only built here;
			// summarizeParallel or the caller runs them.
			ConnectionCountTask task = new ConnectionCountTask(indices, connectionFinder, center, centerId, outsiderId, EdgeDirection.OUT, filter);
			tasks.add(task);
		}
		return tasks;
	}
	
	public List<Callable<CtCConnection>> incomingTasks(Set<Long> filter, String center) {
		List<Callable<CtCConnection>> tasks = new ArrayList<>();
		long centerId = idResolver.getId(center, TripleRole.OBJECT);
		Set outsiderIds = connectionManager.getBackwardIds(centerId);
		for (Object outsider : outsiderIds) {
			long outsiderId = (Integer) outsider;
			ConnectionCountTask task = new ConnectionCountTask(indices, connectionFinder, center, centerId, outsiderId, EdgeDirection.IN, filter);
			tasks.add(task);
		}
		return tasks;
	}
}
