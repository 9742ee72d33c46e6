package de.cybenix.semspect.server.core.mapping;

import de.cybenix.semspect.server.core.model.Category;
import de.cybenix.semspect.server.core.model.EntityId;
import de.cybenix.semspect.server.core.model.datatransferobject.ExpansionOptionsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.HistogramsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.NodeDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SemspectObjectDTO;
import de.cybenix.semspect.server.core.model.expression.CategoryExpression;
import de.cybenix.semspect.server.core.model.expression.CategoryFormula;
import de.cybenix.semspect.server.core.model.expression.CategoryFormulaSet;
import de.cybenix.semspect.server.core.model.graph.GraphNode;
import de.cybenix.semspect.server.core.model.pattern.NodePattern;
import de.cybenix.semspect.server.core.service.expression.ExpressionPresenter;
import de.cybenix.semspect.server.core.service.simplification.ExpressionSimplifier;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.tinylog.Logger;

/**
 * Converts a GraphNode to a NodeDTO. Histograms, expansion options, objects and predecessor ids
 * are set through the with* methods. They stay on this instance and apply to every later
 * conversion.
 */
public class NodeMapper implements NodeConverter {
	private final FilterMapper filterMapper;
	private final ExpressionPresenter expressionPresenter;
	private final ExpressionSimplifier simplifier;
	private final Comparator<SemspectObjectDTO> objectComparator;
	
	private HistogramsDTO histograms;
	private ExpansionOptionsDTO expansionOptions;
	private List<SemspectObjectDTO> objects;
	private List<String> predecessorIds;
	
	NodeMapper(FilterMapper filterMapper, ExpressionPresenter expressionPresenter, ExpressionSimplifier simplifier, Comparator<SemspectObjectDTO> comparator) {
		this.filterMapper = filterMapper;
		this.expressionPresenter = expressionPresenter;
		this.simplifier = simplifier;
		objectComparator = comparator;
	}
	
	public NodeDTO toNodeDto(GraphNode node) {
		NodePattern pattern = node.getPattern();
		// The label uses the simplified expression. The description uses the unsimplified one, or
		// is empty when both read the same, so identical text is not shown twice.
		CategoryExpression category = simplifier.simplify(pattern.getCategoryExpression());
		String label = expressionPresenter.getLabel(category);
		String categoryLabel = expressionPresenter.getLabel(pattern.getCategoryExpression());
		NodeDTO nodeDTO = new NodeDTO()
				.setId(node.getId())
				.setLabel(label)
				.setDescription(Objects.equals(label, categoryLabel) ? "" : categoryLabel)
				.setCategoryIds(toCategoryIds(pattern.getCategoryExpression().getIncluded()))
				.setExcludeCategoryIds(toCategoryIdLists(pattern.getCategoryExpression().getExcluded()))
				.setObjectCountAccuracy("=")
				.setObjectCount(node.getCount())
				.setImageUrl(expressionPresenter.getImageUrl(category))
				.setFilter(filterMapper.toDto(pattern.getFilter()))
				.setObjectIds(collectObjectIds(pattern));
		// Order matters. addObjects derives predecessor ids from the objects, and
		// addPredecessorIds only applies the explicit list when no objects were given, so derived
		// ids are never overwritten.
		addHistograms(nodeDTO);
		addExpansionOptions(nodeDTO);
		addObjects(nodeDTO, objectComparator, objects);
		addPredecessorIds(nodeDTO);
		return nodeDTO;
	}
	
	private List<String> collectObjectIds(NodePattern pattern) {
		List<String> objectIds = pattern.getObjectRestriction()
				.getSemspectObjectSelection()
				.getSelectedIds()
				.stream()
				.map(EntityId::getDatabaseId)
				.collect(Collectors.toList());
		// An empty selection is sent as null rather than an empty list.
		if (objectIds.isEmpty()) return null;
		else return objectIds;
	}
	
	private void addExpansionOptions(NodeDTO nodeDTO) {
		if (expansionOptions != null) nodeDTO.setExpansionOptions(expansionOptions);
	}
	
	private void addHistograms(NodeDTO nodeDTO) {
		if (histograms != null) nodeDTO.setHistograms(histograms);
	}
	
	/**
	 * With a null list the node is left unchanged. Predecessor ids are the union of the objects'
	 * ids, deduplicated and sorted. For example, [b, a] and [a, c] give [a, b, c].
	 */
	static void addObjects(NodeDTO node, Comparator<SemspectObjectDTO> comparator, List<SemspectObjectDTO> objectList) {
		if (objectList != null) {
			Logger.debug("Adding objects to dto {}", node);
			List<SemspectObjectDTO> objectDTOList = objectList
					.stream()
					.sorted(comparator)
					.collect(Collectors.toList());
			node.setObjects(objectDTOList);
			Logger.debug("Adding predecessors resulting from objects {}", node);
			List<String> predecessorIds = objectDTOList.stream()
					.map(SemspectObjectDTO::getPredecessorIds)
					.flatMap(Collection::stream)
					.distinct()
					.sorted()
					.collect(Collectors.toList());
			node.setPredecessorIds(predecessorIds);
		}
	}
	
	private void addPredecessorIds(NodeDTO nodeDTO) {
		if (objects == null && predecessorIds != null) {
			Logger.debug("Adding predecessorIds to dto {}", nodeDTO);
			nodeDTO.setPredecessorIds(predecessorIds);
		}
	}
	
	/**
	 * Each excluded formula is mapped like the included one, giving one nesting level more.
	 */
	private List<List<List<String>>> toCategoryIdLists(CategoryFormulaSet f) {
		return f
				.getFormulas()
				.stream()
				.map(this::toCategoryIds)
				.collect(Collectors.toList());
	}
	
	/**
	 * The outer list holds the conjunction operands and each inner list one disjunction's category
	 * ids. For example, (A or B) and C gives [[A, B], [C]].
	 */
	private List<List<String>> toCategoryIds(CategoryFormula o) {
		return o
				.getConjunction()
				.getOperands()
				.stream()
				.map(disjunction -> disjunction
						.getOperands()
						.stream()
						.map(Category::getId)
						.map(EntityId::getDatabaseId)
						.collect(Collectors.toList()))
				.collect(Collectors.toList());
	}
	
	public NodeMapper withHistograms(HistogramsDTO histogramsDTO) {
		this.histograms = histogramsDTO;
		return this;
	}
	
	public NodeMapper withExpansionOptions(ExpansionOptionsDTO optionsDTO) {
		this.expansionOptions = optionsDTO;
		return this;
	}
	
	public NodeMapper withObjects(List<SemspectObjectDTO> objects) {
		this.objects = objects;
		return this;
	}
	
	public NodeMapper withPredecessorIds(List<String> predecessorIds) {
		this.predecessorIds = predecessorIds;
		return this;
	}
	
	/**
	 * Any argument that is not a GraphNode fails the cast with ClassCastException.
	 */
	@Override
	public Object apply(Object node) {
		return toNodeDto((GraphNode) node);
	}
}
