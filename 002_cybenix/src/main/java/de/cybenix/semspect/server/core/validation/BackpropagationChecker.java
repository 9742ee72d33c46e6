/*
 * Walks a relation type as a visitor and rejects any backpropagating edge whose predecessors carry
 * a filter. The walk enters at the root node, goes through each edge into its predecessors node
 * and on into that node's edges, and treats leaf and predecessors nodes like any other node. The
 * first offending edge throws BackpropagationException and ends the walk.
 */
package de.cybenix.semspect.server.core.validation;

import de.cybenix.semspect.server.core.exception.BackpropagationException;
import de.cybenix.semspect.server.core.model.relationtype.LeafNode;
import de.cybenix.semspect.server.core.model.relationtype.PredecessorsNode;
import de.cybenix.semspect.server.core.model.relationtype.RelationEdge;
import de.cybenix.semspect.server.core.model.relationtype.RelationNode;
import de.cybenix.semspect.server.core.model.relationtype.RelationType;
import de.cybenix.semspect.server.core.model.relationtype.RelationTypeVisitor;
import de.cybenix.semspect.server.core.serialization.VoidResult;
import de.cybenix.semspect.server.core.serialization.filter.FilterCollector;

public class BackpropagationChecker implements Checker, RelationTypeVisitor<Void> {
	public static BackpropagationChecker create() {
		return new BackpropagationChecker();
	}


	public void check( final RelationType relationType) {
		relationType.accept( this);
	}


	@Override
	public Void checkRoot( final RelationType relationType) {
		// Hands the root node this visitor to start the walk.
		return relationType.getRoot().accept( this);
	}

	@Override
	public Void checkNode( final RelationNode node) {
		// Visits every edge of the node in order; a node without edges ends this branch.
		node.getEdges().forEach( this::checkEdge);
		return VoidResult.none();
	}

	@Override
	public Void checkLeaf( final LeafNode leaf) {
		return checkNode( leaf);
	}

	@Override
	public Void checkPredecessors( final PredecessorsNode predecessors) {
		return checkNode( predecessors);
	}

	@Override
	public Void checkEdge( final RelationEdge edge) {
		PredecessorsNode predecessors = edge.getPredecessors();
		// a backpropagating edge must not carry any filter on its predecessors
		if ( edge.isBackpropagation() ) {
			// FilterCollector gathers what is found in the predecessors' filter, and a non-empty
			// result counts as a filter here.
			if ( ! new FilterCollector().collect( predecessors.getFilter() )
			                                     .isEmpty() ) {
				throw new BackpropagationException();
			}
		}
		// The walk continues into the predecessors whether the edge is backpropagating or not.
		return checkPredecessors( predecessors);
	}

	@Override
	public void verify( final RelationType relationType) {
		check( relationType);
	}
}
