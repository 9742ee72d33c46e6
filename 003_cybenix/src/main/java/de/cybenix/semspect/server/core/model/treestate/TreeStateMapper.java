/*
 * Converts a TreeStateNodeDTO tree into a pattern tree of FilteredNodeImpl, ObjectNodeImpl and
 * RelationImpl objects, then verifies it. mapNode and mapExpansion recurse into each other: a node
 * maps its expansions to hops, and each hop maps its target DTO as a node. Hops are linked both
 * ways: the source points to the parent node, and the target points back through its preceding
 * relation. The tree is wrapped in a RootTreeLookup and handed to the verifier only after it is
 * fully built.
 */
package de.cybenix.semspect.server.core.model.treestate;

import de.cybenix.semspect.server.core.exception.ModelException;
import de.cybenix.semspect.server.core.mapping.PropertyFilterBuilder;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.selection.ClauseParser;
import de.cybenix.semspect.server.core.model.selection.Selections;
import de.cybenix.semspect.server.core.model.selection.Selection;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryIdsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryIdsExclusionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateExpansionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;
import de.cybenix.semspect.server.core.model.IdSet;
import de.cybenix.semspect.server.core.model.IdCollection;
import de.cybenix.semspect.server.core.model.pattern.AbstractNode;
import de.cybenix.semspect.server.core.model.pattern.FilteredNodeImpl;
import de.cybenix.semspect.server.core.model.pattern.ObjectNodeImpl;
import de.cybenix.semspect.server.core.model.pattern.RelationImpl;
import de.cybenix.semspect.server.core.model.pattern.TreeStateNode2;
import de.cybenix.semspect.server.core.relationgraph.RelationGraph;
import de.cybenix.semspect.server.core.verify.model.ChainableVerifier;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.tinylog.Logger;

public class TreeStateMapper {
	private final ClauseParser categoryMapper;
	private final PropertyFilterBuilder nodeFilterBuilder;
	private final PropertyFilterBuilder relationFilterBuilder;
	private final RelationGraph relationIdMapper;
	/**
	 * Checks the finished tree before map returns it.
	 */
	private final ChainableVerifier treeVerifier;


	public TreeStateMapper(ClauseParser categoryMapper,
						   PropertyFilterBuilder nodeFilterBuilder,
						   PropertyFilterBuilder relationFilterBuilder,
						   RelationGraph relationIdMapper,
						   ChainableVerifier treeVerifier
	) {
		this.categoryMapper = categoryMapper;
		this.nodeFilterBuilder = nodeFilterBuilder;
		this.relationFilterBuilder = relationFilterBuilder;
		this.relationIdMapper = relationIdMapper;
		this.treeVerifier = treeVerifier;
	}

	public TreeStateNode2 map(TreeStateNodeDTO dto) {
		return buildNode(dto);
	}

	private TreeStateNode2 buildNode(TreeStateNodeDTO dto) {
		final AbstractNode node = mapNode(dto);
		final RootTreeLookup tree = new RootTreeLookup(node);
		treeVerifier.verify(tree);
		return tree;
	}

	private AbstractNode<?> mapNode(TreeStateNodeDTO dto) {
		Logger.debug("Mapping TreeStateNodeDTO {}", dto);
		final Identifier id = ModelFactory.identifierOf(dto.getId());
		final AbstractNode node;
		switch (dto.getType()) {
			// The node filters use nodeFilterBuilder; hop filters use relationFilterBuilder.
			case NODE: {
				node = new FilteredNodeImpl(id)
						.setCategoryFilter(mapCategories(dto.getCategoryIds(), dto.getExcludeCategoryIds()))
						.setObjectIdFilter(mapObjectIds(dto.getObjectIds()))
						.setPropertyFilter(nodeFilterBuilder.buildFilter(dto.getFilter()));
				break;
			}
			case OBJECT: {
				// Takes the first object id only, so an OBJECT entry needs at least one. An empty
				// list makes List.get throw IndexOutOfBoundsException, and extra ids are ignored.
				node = new ObjectNodeImpl(id).setObjectId(ModelFactory.identifierOf(dto.getObjectIds().get(0)));
				break;
			}
			// Any other type fails the mapping with a ModelException naming the type.
			default:
				throw new ModelException("Unknown type " + dto.getType());
		}
		Logger.debug("Descending into relations.");
		// Expansion order is kept. setSource runs in peek before distinct, so a hop later dropped
		// as a duplicate still points at this node. distinct uses RelationImpl equality.
		node.setRelations(dto.getExpansions()
				.stream()
				.map(this::mapExpansion)
				.peek(hop -> hop.setSource(node))
				.distinct()
				.collect(Collectors.toList()));
		return node;
	}

	private RelationImpl mapExpansion(TreeStateExpansionDTO dto) {
		Logger.debug("Mapping expansion {}", dto);
		final AbstractNode<?> mapped = mapNode(dto.getTarget());
		// Expansion targets must map to filtered nodes; an OBJECT target throws ModelException.
		if (!(mapped instanceof FilteredNodeImpl)) {
			throw new ModelException();
		}
		FilteredNodeImpl target = (FilteredNodeImpl) mapped;
		final RelationImpl hop = new RelationImpl()
				.setPropertyFilter(relationFilterBuilder.buildFilter(dto.getFilter()))
				.setDirection(dto.getRelation().getDirection())
				.setGraphElement(relationIdMapper.requireByName(dto.getRelation().getId()))
				.setBackpropagation(dto.isBackpropagation())
				.setTarget(target);
		// Every expansion maps its own new target node, so each target gets exactly one incoming
		// hop here.
		target.setPrecedingRelation(hop);
		return hop;
	}

	/**
	 * Exclusion clauses that parse to nothing are dropped before the rest are passed, together
	 * with the parsed inclusions, to Selections.selectionOf.
	 */
	private Selection mapCategories(CategoryIdsDTO dto, CategoryIdsExclusionDTO exclusions) {
		final List list = exclusions.stream()
				.map(categoryMapper::parse)
				.filter(categories -> !categories.isEmpty())
				.collect(Collectors.toList());
		return Selections.selectionOf(categoryMapper.parse(dto), list);
	}

	private IdSet mapObjectIds(Collection<String> ids) {
		// No ids yields IdSet.EMPTY; IdCollection refuses an empty collection.
		if (ids.isEmpty()) {
			return IdSet.EMPTY;
		}
		return IdCollection.fromCollection(ids.stream().map(ModelFactory::identifierOf).collect(Collectors.toList()));
	}


}
