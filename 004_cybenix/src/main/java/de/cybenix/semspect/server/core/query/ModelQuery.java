package de.cybenix.semspect.server.core.query;

import de.cybenix.semspect.server.core.component.Module;
import de.cybenix.semspect.server.core.model.DirectedRelations;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.graph.Node2;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.spec.SingleSpec;
import de.cybenix.semspect.server.core.model.summary.CategoryCount;
import de.cybenix.semspect.server.core.model.summary.PredecessorSummary;

import java.util.stream.Stream;

/**
 * Query module over the node graph. Every result is returned as a stream of summaries, counts or
 * identifiers rather than as a collection.
 */
public interface ModelQuery extends Module {

	/**
	 * Streams edges from ENTRIES to TARGET.
	 */
	Stream<CategoryCount> streamEntries(Node2 target);

	/**
	 * Stream all nodes with directed relations set.
	 * The total element count must not(!) be filtered.
	 */
	Stream<DirectedRelations> streamNodes(FilteredNode spec);

	/**
	 * Returns a stream of element pairs and their cardinality, i.e., how many nodes have the same itemized relations / predecessors.
	 * @param universe Holds the set / range of nodes.
	 * @param spec Specifies the relation and itemized nodes.
	 * @return The node pairs and their cardinality.
	 */
	Stream<PredecessorSummary> streamEdges(FilteredNode universe, SingleSpec spec);

	/**
	 * Offers a stream of nodes, which are nodes from the universe connected by at least one edge.
	 */
	Stream<Identifier> streamLinks(FilteredNode universe);

	/**
	 * Offers a stream of nodes, which are nodes from the universe connected by at least one edge
	 * according to the given spec ignoring itemization.
	 * The elements of the stream only have one category each with the object count of the element in the given spec.
	 */
	Stream<PredecessorSummary> streamEdgesTo(FilteredNode universe, SingleSpec spec);

	/**
	 * Number of entries for the given target element; the counting counterpart of streamEntries.
	 */
	long countEntries(Node2 target);
}
