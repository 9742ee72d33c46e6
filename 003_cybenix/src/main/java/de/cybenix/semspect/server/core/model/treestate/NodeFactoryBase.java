/*
 * Graph-building helpers for tree-state visitors, backed by one GraphBuilder. getOrCreateGroupNode
 * keeps one graph node per pattern node id. createEdge adds a relation between a node and a group
 * node, optionally against the hop's direction.
 */
package de.cybenix.semspect.server.core.model.treestate;

import de.cybenix.semspect.server.core.exception.ModelException;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.fetch.FetchStrategy;
import de.cybenix.semspect.server.core.model.graph.Edge;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.graph.FilteredNodeImpl;
import de.cybenix.semspect.server.core.model.graph.GraphBuilder;
import de.cybenix.semspect.server.core.model.graph.Node2;
import de.cybenix.semspect.server.core.model.pattern.Relation;

import java.util.Optional;

import org.tinylog.Logger;

public abstract class NodeFactoryBase {
	protected final GraphBuilder builder;

	protected NodeFactoryBase(GraphBuilder builder) {
		this.builder = builder;
	}

	/**
	 * Looks the id up first, so a group reached twice reuses its node. A found node that is not a
	 * FilteredNode raises ModelException.
	 */
	protected FilteredNode getOrCreateGroupNode(de.cybenix.semspect.server.core.model.pattern.FilteredNode group) {
		final Optional<Node2> optional = builder.findNode(group.getId());
		if (optional.isPresent()) {
			Logger.debug("Found already generated node for id {} node: ", group.getId(), optional.get());
			return optional.map(node -> node.castTo(FilteredNode.class, ModelException::new)).orElseThrow(ModelException::new);
		}
		// A new node gets the group's category filter, a FetchStrategy built from its object id
		// filter, its property filter and its group flag.
		final FilteredNodeImpl groupNode = builder.addNodeWithFilter(
				group.getId(), group.getCategoryFilter(), new FetchStrategy(group.getObjectIdFilter()), group.getPropertyFilter(), group.isGroup()
		);
		Logger.debug("Generated groupNode {}", groupNode);
		return groupNode;
	}

	protected Edge createEdge(Node2 node, FilteredNode definition, Relation hop, boolean terminal, boolean inverse) {
		// DescriptionBuilder calls this with inverse true, so its backpropagation edges carry the
		// opposite of the hop's direction. The definition must be a FilteredNodeImpl, or
		// ModelException is thrown.
		final Direction direction = inverse ? hop.getDirection().getInverseDirection() : hop.getDirection();
		return builder.addRelation(
				node, hop.getGraphElement(), definition.castTo(FilteredNodeImpl.class, ModelException::new),
				direction, terminal, hop.isBackpropagation(), hop.getPropertyFilter()
		);
	}
}
