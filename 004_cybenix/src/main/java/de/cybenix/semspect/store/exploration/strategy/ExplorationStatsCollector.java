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
	
	public ExplorationStatsCollector(ConnectionFinder store) {
		super(store);
	}
	
	/**
	 * Fetches the number of connections to the center node. Only includes
	 * connections that have at least one match.
	 *
	 * @param center the exploration center
	 * @return a populated {@link ExplorationResult}
	 */
	public ExplorationResult buildSummary(String center) {
		// Incoming statistics are computed before outgoing ones.
		ExplorationResult result = new ExplorationResult(center);
		result.setIncoming(incomingStats(center));
		result.setOutgoing(outgoingStats(center));
		
		return result;
	}
	
	public ArrayList<CtCConnection> incomingStats(String center) {
		ArrayList<CtCConnection> results = new ArrayList<>();
		// Every method here resolves the center, and the outsider terms, with the OBJECT role.
		long idx = idResolver.getId(center, TripleRole.OBJECT);
		// This is a raw Set. Its elements are cast to Integer below, so it must hold Integer
		// values, which widen to long.
		Set otheridx = nodeIndex.getBackwardIds(idx);
		
		for (Object otheridx1 : otheridx) {
			long otheridprim = (Integer) otheridx1;
			//collect the distinct subjects linked to the center
			RoaringBitmap bmp2 = new RoaringBitmap();
			// The outsider class comes first here, so the center is on the object side.
			SizedTripleIterator<IdTriple> res = indices.queryByIds(otheridprim, idx, new IdTriple(0, 0, 0), null);
			while (res.hasNext()) {
				IdTriple tr = res.next();
				// The count is the number of distinct linked subjects, not the number of triples.
				bmp2.add((int) tr.getSubject());
			}
			// Outsiders without any linked subject are skipped.
			if (bmp2.getCardinality() > 0) {
				CtCConnection stats = new CtCConnection();
				stats.setResults(bmp2.getCardinality());
				stats.setCenter(center);
				stats.setOutsider(idResolver.getTerm(otheridprim, TripleRole.OBJECT).toString());
				stats.setConnection(EdgeDirection.IN);
				results.add(stats);
			}
		}
		//put them into a list
		return results;
	}
	
	public ArrayList<CtCConnection> outgoingStats(String center) {
		ArrayList<CtCConnection> results = new ArrayList<>();
		long idx = idResolver.getId(center, TripleRole.OBJECT);
		Set otheridx = nodeIndex.getForwardIds(idx);
		for (Object otheridx1 : otheridx) {
			long otheridprim = (Integer) otheridx1;
			RoaringBitmap bmp = new RoaringBitmap();
			// The center comes first here, and the count is the number of distinct objects.
			SizedTripleIterator<IdTriple> res = indices.queryByIds(idx, otheridprim, new IdTriple(0, 0, 0), null);
			while (res.hasNext()) {
				IdTriple tr = res.next();
				bmp.add((int) tr.getObject());
			}
			// An entry is kept when the query reports any match.
			if (bmp.getCardinality() > 0) {
				CtCConnection stats = new CtCConnection();
				stats.setResults(bmp.getCardinality());
				stats.setCenter(center);
				stats.setOutsider(idResolver.getTerm(otheridprim, TripleRole.OBJECT).toString());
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
		long idx = idResolver.getId(center, TripleRole.OBJECT);
		Set otheridx = nodeIndex.getForwardIds(idx);
		for (Object otheridx1 : otheridx) {
			long otheridprim = (Integer) otheridx1;
			// Here results is the iterator's size, a triple count, not the distinct count that the
			// unfiltered methods produce.
			SizedTripleIterator<IdTriple> res = store.matchIterator(filter, TripleRole.SUBJECT, idx, otheridprim, new IdTriple(0, 0, 0));
			//check where we have entries
			if (res.size() > 0) {
				CtCConnection stats = new CtCConnection();
				stats.setCenter(center);
				stats.setResults(res.size());
				stats.setOutsider(idResolver.getTerm(otheridprim, TripleRole.OBJECT).toString());
				stats.setConnection(EdgeDirection.OUT);
				results.add(stats);
			}
		}
		return results;
	}
	
	public ArrayList<CtCConnection> incomingStatsFiltered(Set<Long> filter, String center) {
		ArrayList<CtCConnection> results = new ArrayList<>();
		long idx = idResolver.getId(center, TripleRole.OBJECT);
		Set otheridx = nodeIndex.getBackwardIds(idx);
		
		for (Object otheridx1 : otheridx) {
			long otheridprim = (Integer) otheridx1;
			// The filter applies to the OBJECT role, the center's position in incoming triples.
			SizedTripleIterator<IdTriple> res = store.matchIterator(filter, TripleRole.OBJECT, otheridprim, idx, new IdTriple(0, 0, 0));
			//check where we have entries
			if (res.size() > 0) {
				CtCConnection stats = new CtCConnection();
				stats.setCenter(center);
				stats.setResults(res.size());
				stats.setOutsider(idResolver.getTerm(otheridprim, TripleRole.OBJECT).toString());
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
		// This extends the outgoing task list in place. That list is created fresh by
		// outgoingTasks.
		List<Callable<CtCConnection>> mergedResults = outgoingCountTasks;
		mergedResults.addAll(incomingCountTasks);
		try {
			completedTasks = pool.invokeAll(mergedResults);
			for (Future<CtCConnection> task : completedTasks) {
				CtCConnection statistic = task.get();
				// Null statistics are skipped; the others are sorted by their direction.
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
				Thread.currentThread().interrupt();
			}
			LogContext.current().errorObject(e);
			throw new IllegalStateException("Connection statistics could not be collected for " + center, e);
		}
		return result;
	}
	
	public List<Callable<CtCConnection>> outgoingTasks(Set<Long> filter, String center) {
		List<Callable<CtCConnection>> tasks = new ArrayList<>();
		long idx = idResolver.getId(center, TripleRole.OBJECT);
		Set otheridx = nodeIndex.getForwardIds(idx);
		for (Object otheridx1 : otheridx) {
			long otheridprim = (Integer) otheridx1;
			// One task is created per class connected forward from the center.
			ConnectionCountTask task = new ConnectionCountTask(indices, store, center, idx, otheridprim, EdgeDirection.OUT, filter);
			tasks.add(task);
		}
		return tasks;
	}
	
	public List<Callable<CtCConnection>> incomingTasks(Set<Long> filter, String center) {
		List<Callable<CtCConnection>> tasks = new ArrayList<>();
		long idx = idResolver.getId(center, TripleRole.OBJECT);
		Set otheridx = nodeIndex.getBackwardIds(idx);
		for (Object otheridx1 : otheridx) {
			long otheridprim = (Integer) otheridx1;
			ConnectionCountTask task = new ConnectionCountTask(indices, store, center, idx, otheridprim, EdgeDirection.IN, filter);
			tasks.add(task);
		}
		return tasks;
	}
}
