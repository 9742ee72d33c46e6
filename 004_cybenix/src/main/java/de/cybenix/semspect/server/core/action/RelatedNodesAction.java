/*
 * Finds nodes related to one object by building a small query graph and expanding it. The graph
 * has an edge from a fixed root id to the inherited request identifier. It also has a generator
 * node selected by the given concept. The two are joined by the given relation in the given
 * direction. The generator node becomes the traversal root. The factory turns that root and the
 * node id into an expansion action, and the action's result is returned directly from execute.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.TopConcept;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.NodeDTO;
import de.cybenix.semspect.server.core.model.selection.Selections;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.graph.FilteredNodeImpl;
import de.cybenix.semspect.server.core.model.graph.GraphBuilder;
import de.cybenix.semspect.server.core.model.graph.Link;
import de.cybenix.semspect.server.core.model.graph.Traversal;
import de.cybenix.semspect.server.core.render.DossierRenderer;
import de.cybenix.semspect.server.core.messages.LocalizedMessages;

import java.util.function.BiFunction;

public class RelatedNodesAction extends ObjectAction implements RelatedAction {

	private final TopConcept relation;
	private final Direction direction;
	private final Concept generator;
	private final long nodeId;
	/**
	 * Builds the expansion action from the traversal root and nodeId. The NodeDTO it returns is
	 * this action's result.
	 */
	private final BiFunction<FilteredNode, Long, NodeExpansionAction> factory;

	RelatedNodesAction(Identifier requestId, TopConcept relation, Direction direction, Concept generator, long nodeId, DossierRenderer dossierRenderer, LocalizedMessages localizedMessages, BiFunction<FilteredNode, Long, NodeExpansionAction> factory) {
		super(requestId, dossierRenderer, localizedMessages);
		this.relation = relation;
		this.direction = direction;
		this.generator = generator;
		this.nodeId = nodeId;
		this.factory = factory;
	}

	public NodeDTO computeRelatedNodes() {
		GraphBuilder builder = new GraphBuilder();

		Link link = builder.addEdge(ModelFactory.identifierOf("root_object_id"), identifier);
		FilteredNodeImpl generatorNode = builder.addNode(ModelFactory.identifierOf("gen_id"),
				Selections.selectionOf(generator),
				false);
		builder.addRelation(link, relation, generatorNode, direction, true,false);
		// The generator node must be the root, because the final step casts the traversal root to
		// FilteredNode and expands from it.
		builder.setRoot(generatorNode);
		Traversal traversal = builder.asTraversal();
		// Runs the produced action immediately, so graph construction and expansion both happen
		// within one execute call.
		return factory.apply(traversal.getRoot().castTo(FilteredNode.class), nodeId).execute();
	}

	@Override
	public DataTransferObject execute() {
		return computeRelatedNodes();
	}
}
