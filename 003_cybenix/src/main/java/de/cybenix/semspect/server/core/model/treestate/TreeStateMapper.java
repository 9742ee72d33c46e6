package de.cybenix.semspect.server.core.model.treestate;

import de.cybenix.semspect.server.core.exception.ModelException;
import de.cybenix.semspect.server.core.factory.Mapper;
import de.cybenix.semspect.server.core.factory.PropertyFilterMapper;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.category.CategoryMapper;
import de.cybenix.semspect.server.core.model.term.ConceptSetFactory;
import de.cybenix.semspect.server.core.model.term.Selector;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryIdsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryIdsExclusionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateExpansionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;
import de.cybenix.semspect.server.core.model.objectid.ObjectIdFilter;
import de.cybenix.semspect.server.core.model.objectid.ObjectIdSets;
import de.cybenix.semspect.server.core.store.graph.RelationGraph;
import de.cybenix.semspect.server.core.verification.ComposableVerifier;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.tinylog.Logger;

/**
 * Turns a tree-state DTO into an element tree, then verifies the whole tree before handing it out.
 */
public class TreeStateMapper implements Mapper<TreeStateNodeDTO, TreeLookup> {
	private final CategoryMapper categoryMapper;
	private final PropertyFilterMapper startId;
	private final PropertyFilterMapper endId;
	private final RelationGraph relationIdMapper;
	private final ComposableVerifier propertyResolver;


	public TreeStateMapper(CategoryMapper categoryMapper,
						   PropertyFilterMapper startId,
						   PropertyFilterMapper endId,
						   RelationGraph relationIdMapper,
						   ComposableVerifier propertyResolver
	) {
		this.categoryMapper = categoryMapper;
		this.startId = startId;
		this.endId = endId;
		this.relationIdMapper = relationIdMapper;
		this.propertyResolver = propertyResolver;
	}

	@Override
	public TreeLookup fromDto(TreeStateNodeDTO dto) {
		return buildNode(dto);
	}

	private TreeLookup buildNode(TreeStateNodeDTO dto) {
		final BaseElement node = mapNode(dto);
		final RootTreeLookup tree = new RootTreeLookup(node);
		// Runs only after every node and hop is mapped, so the verifier sees the complete tree.
		propertyResolver.verify(tree);
		return tree;
	}

	/**
	 * Recurses through mapExpansion, so the stack depth grows with the depth of the DTO tree.
	 */
	private BaseElement<?> mapNode(TreeStateNodeDTO dto) {
		Logger.debug("Mapping TreeStateNodeDTO {}", dto);
		final Identifier id = ModelFactory.identifierOf(dto.getId());
		final BaseElement node;
		switch (dto.getType()) {
			// The node filters use the start-side property mapper; hop filters use endId.
			case NODE: {
				node = new FilteredNode(id)
						.withCategoryFilter(mapCategories(dto.getCategoryIds(), dto.getExcludeCategoryIds()))
						.withObjectIdFilter(mapObjectIds(dto.getObjectIds()))
						.withPropertyFilter(startId.toValueFilter(dto.getFilter()));
				break;
			}
			case OBJECT: {
				// Only the first object id is used. An empty list throws
				// IndexOutOfBoundsException.
				node = new ObjectElement(id).setObjectId(ModelFactory.identifierOf(dto.getObjectIds().get(0)));
				break;
			}
			default:
				throw new ModelException("Unknown type " + dto.getType());
		}
		Logger.debug("Descending into relations.");
		// Each hop gets its source node before distinct runs. distinct then collapses expansions
		// that are equal as HopImpl.
		node.setChildren(dto.getExpansions()
				.stream()
				.map(this::mapExpansion)
				.peek(hop -> hop.setElement(node))
				.distinct()
				.collect(Collectors.toList()));
		return node;
	}

	private HopImpl mapExpansion(TreeStateExpansionDTO dto) {
		Logger.debug("Mapping expansion {}", dto);
		// An expansion target must map to a FilteredNode. An OBJECT target throws ModelException.
		FilteredNode target = mapNode(dto.getTarget()).castOrThrow(FilteredNode.class, ModelException::new);
		final HopImpl hop = new HopImpl()
				.setFilter(endId.toValueFilter(dto.getFilter()))
				.setDirection(dto.getRelation().getDirection())
				.setKind(relationIdMapper.nodeOf(dto.getRelation().getId()))
				.setTransitive(dto.isBackpropagation())
				.setTarget(target);
		// This back link lets GraphNodeBuilder walk from the target up to its parent.
		target.withPrecedingRelation(hop);
		return hop;
	}

	private Selector mapCategories(CategoryIdsDTO dto, CategoryIdsExclusionDTO exclusions) {
		// Exclusion entries that map to no categories are dropped before the selector is built.
		final List list = exclusions.stream()
				.map(categoryMapper::mapExcluded)
				.filter(categories -> !categories.isEmpty())
				.collect(Collectors.toList());
		return ConceptSetFactory.create(categoryMapper.mapIncluded(dto), list);
	}

	private ObjectIdFilter mapObjectIds(Collection<String> ids) {
		// No ids yields ObjectIdFilter.EMPTY.
		return ObjectIdSets.of(ids.stream().map(ModelFactory::identifierOf).collect(Collectors.toList()));
	}


}
