/*
 * Turns a counted graph node into a NodeDTO. The node type is reduced to get the display label,
 * category and exclusion ids become nested string lists, and property filters go through the
 * FilterDtoMapper. Extras set earlier through the with* methods are added last, and objects take
 * precedence over explicit predecessor ids.
 */
package de.cybenix.semspect.server.core.mapping;

import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.datatransferobject.ExpansionOptionsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.HistogramsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.NodeDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SemspectObjectDTO;
import de.cybenix.semspect.server.core.model.selection.Conjunction;
import de.cybenix.semspect.server.core.model.selection.Selection;
import de.cybenix.semspect.server.core.model.selection.SelectionCollection;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.summary.CountedNode;
import de.cybenix.semspect.server.core.component.label.Labeler;
import de.cybenix.semspect.server.core.component.reduction.Reducer;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.tinylog.Logger;

/**
 * Converts a CountedNode to a NodeDTO. Histograms, expansion options, objects and predecessor ids
 * are set through the with* methods. They stay on this instance and apply to every later
 * conversion.
 */
public class NodeMapper implements StreamMapper {
	private final FilterDtoMapper filterMapper;
	private final Labeler expressionPresenter;
	private final Reducer simplifier;
	private final Comparator<SemspectObjectDTO> objectComparator;
	
	/**
	 * Each extra stays null until its with* method is called. A null extra is left off the DTO.
	 */
	private HistogramsDTO histograms;
	private ExpansionOptionsDTO expansionOptions;
	private List<SemspectObjectDTO> objects;
	private List<String> predecessorIds;
	
	NodeMapper(FilterDtoMapper filterMapper, Labeler expressionPresenter, Reducer simplifier, Comparator<SemspectObjectDTO> comparator) {
		this.filterMapper = filterMapper;
		this.expressionPresenter = expressionPresenter;
		this.simplifier = simplifier;
		objectComparator = comparator;
	}
	
	/**
	 * The label comes from the reduced node type and the description from the full one; the
	 * description is empty when both format alike. The object count is marked exact with "=".
	 * addObjects runs before addPredecessorIds, which acts only when no objects were set, so
	 * explicit predecessor ids never override those derived from objects.
	 */
	public NodeDTO toNodeDto(CountedNode node) {
		FilteredNode pattern = node.getNode();
		Selection category = simplifier.reduce(pattern.getNodeType());
		String label = expressionPresenter.format(category);
		String categoryLabel = expressionPresenter.format(pattern.getNodeType());
		NodeDTO nodeDTO = new NodeDTO()
				.setId(node.getIdentifier().asString())
				.setLabel(label)
				.setDescription(Objects.equals(label, categoryLabel) ? "" : categoryLabel)
				.setCategoryIds(toCategoryIds(pattern.getNodeType().conjunction()))
				.setExcludeCategoryIds(toCategoryIdLists(pattern.getNodeType().exclusion()))
				.setObjectCountAccuracy("=")
				.setObjectCount(node.getCount())
				.setImageUrl(expressionPresenter.formatSingle(category))
				.setFilter(filterMapper.toFilterList(pattern.getPropertyFilter()))
				.setObjectIds(collectObjectIds(pattern));
		addHistograms(nodeDTO);
		addExpansionOptions(nodeDTO);
		addObjects(nodeDTO, objectComparator, objects);
		addPredecessorIds(nodeDTO);
		return nodeDTO;
	}
	
	/**
	 * Returns null instead of an empty list when the fetch strategy selects no objects.
	 */
	private List<String> collectObjectIds(FilteredNode pattern) {
		List<String> objectIds = pattern.getFetchStrategy()
				.getSemspectObjectSelection()
				.stream()
				.map(Identifier::asString)
				.collect(Collectors.toList());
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
	 * Sorts the objects with the comparator. The node's predecessor ids become the distinct union
	 * of the objects' predecessor ids in natural string order, so [b, a] and [a, c] give [a, b,
	 * c]. An empty but non-null list still sets empty objects and an empty predecessor list.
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
	
	/**
	 * Skipped whenever objects is non-null, even if that list is empty.
	 */
	private void addPredecessorIds(NodeDTO nodeDTO) {
		if (objects == null && predecessorIds != null) {
			Logger.debug("Adding predecessorIds to dto {}", nodeDTO);
			nodeDTO.setPredecessorIds(predecessorIds);
		}
	}
	
	private List<List<List<String>>> toCategoryIdLists(SelectionCollection f) {
		return f
				.selections()
				.stream()
				.map(this::toCategoryIds)
				.collect(Collectors.toList());
	}
	
	/**
	 * Each clause is a disjunction, so clauses (A or B) and C become [[A, B], [C]], with
	 * identifiers as strings.
	 */
	private List<List<String>> toCategoryIds(Conjunction o) {
		return o
				.getConjunction()
				.clauses()
				.stream()
				.map(disjunction -> disjunction
						.asCollection()
						.stream()
						.map(Concept::getIdentifier)
						.map(Identifier::asString)
						.collect(Collectors.toList()))
				.collect(Collectors.toList());
	}
	
	/**
	 * Each with* setter keeps its value for all later conversions. Passing null removes that part
	 * again.
	 */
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
	 * Any argument that is not a CountedNode fails the cast with ClassCastException.
	 */
	@Override
	public Object apply(Object node) {
		return toNodeDto((CountedNode) node);
	}
}
