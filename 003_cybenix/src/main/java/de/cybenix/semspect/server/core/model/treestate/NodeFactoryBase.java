package de.cybenix.semspect.server.core.model.treestate;

import de.cybenix.semspect.server.core.exception.ModelException;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.node.Definition;
import de.cybenix.semspect.server.core.model.node.DefinitionImpl;
import de.cybenix.semspect.server.core.model.node.DossierBuilder;
import de.cybenix.semspect.server.core.model.node.Link;
import de.cybenix.semspect.server.core.model.node.Node2;

import java.util.Optional;

import org.tinylog.Logger;

abstract class NodeFactoryBase {
	final DossierBuilder graph;

	NodeFactoryBase(DossierBuilder graph) {
		this.graph = graph;
	}

	/**
	 * Reuses the graph node already created for this group id, so a group reached twice maps to
	 * one definition.
	 */
	Definition getOrCreateGroup(Group group) {
		final Optional<Node2> optional = graph.findNode(group.getId());
		if (optional.isPresent()) {
			Logger.debug("Found already generated node for id {} node: ", group.getId(), optional.get());
			// An existing node with this id must be a Definition.
			return optional.map(node -> (Definition) node.cast(Definition.class)).orElseThrow(ModelException::new);
		}
		final DefinitionImpl groupNode = graph.createGroup(
				group.getId(), group.getCategoryFilter(), group.getObjectIdFilter(), group.getPropertyFilter(), group.isRoot()
		);
		Logger.debug("Generated groupNode {}", groupNode);
		return groupNode;
	}

	Link createRelationDescription(Node2 node, Definition definition, Hop hop, boolean terminal, boolean inverse) {
		// inverse=true uses the opposite of the hop's direction, so the same hop can be described
		// from either end.
		final Direction direction = inverse ? hop.getDirection().getInverseDirection() : hop.getDirection();
		return graph.describeRelation(
				node, hop.getKind(), definition.cast(DefinitionImpl.class),
				direction, terminal, hop.isTransitive(), hop.getFilter()
		);
	}
}
