/*
 * Converts a graph concept node into a node DTO. Its label comes from the concept's main category
 * and its description from the full category expression. Included and excluded categories become
 * nested lists of ids, and the filter is mapped as well. Optional histograms, expansion options,
 * objects and predecessor ids are set on the mapper through fluent setters before toNode is
 * called. They stay on the instance and are applied to every node mapped afterwards until they are
 * replaced. When objects are set, the predecessor ids are derived from them, and the explicitly
 * set predecessor list is ignored.
 */
package de.cybenix.semspect.server.core.mapper;

import de.cybenix.semspect.server.core.model.Category;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.concept.ConceptRef;
import de.cybenix.semspect.server.core.model.datatransferobject.ExpansionOptionsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.HistogramsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.NodeDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SemspectObjectDTO;
import de.cybenix.semspect.server.core.model.expression.CategoryRef;
import de.cybenix.semspect.server.core.model.expression.CategoryRefList;
import de.cybenix.semspect.server.core.model.graph.ConceptNode;
import de.cybenix.semspect.server.core.service.bookmark.BookmarkService;
import de.cybenix.semspect.server.core.service.category.CategoryRegistry;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.tinylog.Logger;

/**
 * Maps {@link ConceptNode}s to {@link NodeDTO}s.
 */
public class NodeMapper implements Mapper<ConceptNode, NodeDTO> {
	private final FilterMapper filterFactory;
	private final BookmarkService nodeLabeler;
	private final CategoryRegistry categoryRegistry;
	private final Comparator<SemspectObjectDTO> objectComparator;

	/**
	 * Mutable per-mapper extras; null means that extra is not added to the DTO.
	 */
	private HistogramsDTO histograms;
	private ExpansionOptionsDTO expansionOptions;
	private List<SemspectObjectDTO> objects;
	private List<String> predecessorIds;

	NodeMapper(final FilterMapper filterFactory, final BookmarkService nodeLabeler, final CategoryRegistry categoryRegistry, final Comparator<SemspectObjectDTO> objectComparator) {
		this.filterFactory = filterFactory;
		this.nodeLabeler = nodeLabeler;
		this.categoryRegistry = categoryRegistry;
		this.objectComparator = objectComparator;
	}

	/**
	 * Converts a {@link ConceptNode} into a {@link NodeDTO}.
	 */
	public NodeDTO toNode(final ConceptNode node) {
		var concept = node.getConcept();

		var mainCategory = categoryRegistry.getMainCategory(concept.getCategoryExpression());
		var label = nodeLabeler.getLabel(mainCategory);

		var conceptLabel = nodeLabeler.getLabel(concept.getCategoryExpression());

		// The description is empty when both labels match, e.g. "Person" and "Person" give "",
		// otherwise it holds the full expression label.
		var target = new NodeDTO()
			.setId(node.getId())
			.setLabel(label)
			.setDescription(Objects.equals(label, conceptLabel) ? "" : conceptLabel)
			.setCategoryIds(mapConjunction(concept.getCategoryExpression().getIncluded()))
			.setExcludeCategoryIds(mapConjunctions(concept.getCategoryExpression().getExcluded()))
			.setObjectCountAccuracy("=")
			.setObjectCount(node.getCount())
			.setFilter(filterFactory.toFilter(concept.getFilter()))
			.setObjectIds(collectObjectIds(concept))
		;

		applyHistograms(target);
		applyExpansionOptions(target);
		// applyObjects runs before applyPredecessorIds. The latter only acts when no objects are
		// set, so predecessors derived from objects always win.
		applyObjects(target, objectComparator, objects);
		applyPredecessorIds(target);
		return target;
	}

	private List<String> collectObjectIds(final ConceptRef concept) {
		var ids = concept.getSelection()
			.getSemspectObjectSelection()
			.getIds()
			.stream()
			.map(Identifier::getDatabaseId)
			.collect(Collectors.toList());
		// An empty selection yields null instead of an empty list, so the DTO gets no object ids
		// at all.
		if (ids.isEmpty()) {
			return null;
		} else {
			return ids;
		}
	}

	/**
	 * Adds expansion options if present.
	 */
	private void applyExpansionOptions(final NodeDTO target) {
		if (expansionOptions != null) {
			target.setExpansionOptions(expansionOptions);
		}
	}

	/**
	 * Adds all histograms if present.
	 */
	private void applyHistograms(final NodeDTO target) {
		if (histograms != null) {
			target.setHistograms(histograms);
		}
	}

	/**
	 * Adds all objects and predecessors if present.
	 */
	static void applyObjects(final NodeDTO target, final Comparator<SemspectObjectDTO> objectComparator, final List<SemspectObjectDTO> objects) {
		if (objects != null) {
			Logger.debug("Adding objects to dto {}", target);
			var sortedObjects = objects
				.stream()
				.sorted(objectComparator)
				.collect(Collectors.toList());

			target.setObjects(sortedObjects);

			// Add predecessor list as the union of predecessors of added objects
			Logger.debug("Adding predecessors resulting from objects {}", target);
			// Union of all objects' predecessor ids, deduplicated and in natural string order. For
			// example, [b, a] and [a, c] give [a, b, c].
			var predecessorIds = sortedObjects.stream()
				.map(SemspectObjectDTO::getPredecessorIds)
				.flatMap(Collection::stream)
				.distinct()
				.sorted()
				.collect(Collectors.toList());
			target.setPredecessorIds(predecessorIds);
		}
	}

	/**
	 * Adds all predecessors if present.
	 */
	private void applyPredecessorIds(final NodeDTO target) {
		// The explicitly set predecessor ids are only used when no objects are set.
		if (objects == null && predecessorIds != null) {
			Logger.debug("Adding predecessorIds to dto {}", target);
			target.setPredecessorIds(predecessorIds);
		}
	}

	/**
	 * Maps each {@link CategoryRef} of the given list to IDs.
	 */
	private List<List<List<String>>> mapConjunctions(final CategoryRefList conjunctions) {
		return conjunctions
			.getRefs()
			.stream()
			.map(this::mapConjunction)
			.collect(Collectors.toList());
	}

	/**
	 * Maps each {@link Category} of the given {@link CategoryRef}'s conjunction to its ID.
	 */
	private List<List<String>> mapConjunction(final CategoryRef categoryRef) {
		return categoryRef
			.getConjunction()
			.getOperands()
			.stream()
			.map(conjunction -> conjunction
				.getOperands()
				.stream()
				.map(Category::getId)
				.map(Identifier::getDatabaseId)
				.collect(Collectors.toList())
		).collect(Collectors.toList());
	}

	/**
	 * The setters return this so they can be chained before toNode.
	 */
	public NodeMapper setHistograms(final HistogramsDTO histograms) {
		this.histograms = histograms;
		return this;
	}

	public NodeMapper setExpansionOptions(final ExpansionOptionsDTO expansionOptions) {
		this.expansionOptions = expansionOptions;
		return this;
	}

	public NodeMapper setObjects(final List<SemspectObjectDTO> objects) {
		this.objects = objects;
		return this;
	}

	public NodeMapper setPredecessorIds(final List<String> predecessorIds) {
		this.predecessorIds = predecessorIds;
		return this;
	}

	@Override
	public NodeDTO apply(final ConceptNode source) {
		return toNode(source);
	}
}
