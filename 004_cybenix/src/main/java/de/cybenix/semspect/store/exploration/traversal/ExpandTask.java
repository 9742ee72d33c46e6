/*
 * Callable that recomputes the node set of one Exploration from its owner's center and nodes while
 * holding the owner's write lock. It resolves the start edge's predicate id, asks the owner's
 * accessor for neighbors, and stores the result through setNodeIds. The write lock is released in
 * finally, and any failure comes back wrapped in an IllegalStateException.
 */
package de.cybenix.semspect.store.exploration.traversal;

import de.cybenix.core.index.triples.PairRole;
import de.cybenix.core.index.triples.TripleRole;

import java.util.Set;
import java.util.concurrent.Callable;

import org.eclipse.rdf4j.model.IRI;

class ExpandTask implements Callable<Object> {

	final CenterExploration owner;
	private final Exploration exploration;

	public ExpandTask(final CenterExploration owner, final Exploration exploration) {
		this.owner = owner;
		this.exploration = exploration;
	}

	@Override
	public Object call() {
		try {
			owner.lock.writeLock().lock();
			final DirectedProperty startEdge = exploration.getStartEdge();
			final IRI startIri = owner.centerIri;
			final IRI endIri = exploration.centerIri;
			final long pId = owner.dictionary.getId((CharSequence) startEdge.getIri(), TripleRole.PREDICATE);
			final Set<Long> newNodeIds;
			// For OUT the exploration's nodes form the first side and the owner's the second,
			// searched as SUBJECT. Otherwise the sides swap and the search uses OBJECT, with
			// BIDIRECTIONAL passed as the last flag.
			if (startEdge.getDirection().equals(Direction.OUT)) {
				newNodeIds = owner.accessor.collectNeighbors(endIri, startIri, exploration
						.getNodeIdsOrNull(), owner.getNodeIdsOrNull(), pId, PairRole.SUBJECT, false);
			} else {
				newNodeIds = owner.accessor.collectNeighbors(startIri, endIri, owner.getNodeIdsOrNull(), exploration
						.getNodeIdsOrNull(), pId, PairRole.OBJECT, startEdge.getDirection().equals(Direction.BIDIRECTIONAL));
			}
			exploration.setNodeIds(newNodeIds);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			owner.lock.writeLock().unlock();
		}
		return null;
	}
}
