/*
 * Walks a property filter tree and adds description lines to one node. Conjunctions and rewritten
 * filters are walked through without lines of their own, and empty filters add nothing. Each value
 * filter and each definition set adds exactly one child, worded by the shared
 * NodeDescriptionBuilder.
 */
package de.cybenix.semspect.server.core.mapping;

import de.cybenix.semspect.server.core.model.datatransferobject.NodeTreeDescriptionDTO;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.model.propertyfilter.AndFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.DefinitionSetFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.EmptyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilterVisitor;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyValueFilter;

import java.util.stream.Collectors;

/**
 * Adds one line to the node description for each term of a node's property filter, worded by the
 * {@link NodeDescriptionBuilder}. Terms of a conjunction are described in their order.
 */
class FilterDescriptionVisitor implements PropertyFilterVisitor<Void> {
	private final NodeDescriptionBuilder describer;
	/**
	 * The node that receives the children; every line is appended to this one node, whatever the
	 * nesting.
	 */
	private final NodeTreeDescriptionDTO dto;

	FilterDescriptionVisitor(NodeDescriptionBuilder describer, NodeTreeDescriptionDTO dto) {
		this.describer = describer;
		this.dto = dto;
	}

	public void visit(PropertyFilter filter) {
		filter.accept(this);
	}

	@Override
	public Void visitRewritten(PropertyFilter rewritten) {
		// Only the rewritten filter is described; the rewriting adds no line of its own.
		visit(rewritten);
		return null;
	}

	@Override
	public Void visitEmpty(EmptyFilter input) {
		return null;
	}

	@Override
	public Void visitConjunction(AndFilter input) {
		// Each member goes back through visit, so nested conjunctions are flattened into lines in
		// member order.
		input.forEach(this::visit);
		return null;
	}

	@Override
	public Void visitValue(PropertyValueFilter input) {
		dto.addChild(describe(input));
		return null;
	}

	/**
	 * A text search over several columns: the string description of each column, joined by "or".
	 */
	@Override
	public Void visitDefinitionSet(DefinitionSetFilter input) {
		// The localized "or" word is padded with spaces: columns A and B give "descA or descB".
		// Each column is wrapped in a new value filter with the set's shared options. An empty
		// column list adds an empty string as a child.
		String or = " " + describer.messages.getMessage("node.description.category.or") + " ";
		dto.addChild(input.getDefinitions().stream()
				.map(definition -> describer.describeStringFilter(new PropertyValueFilter(definition, input.getOptions()), definition))
				.collect(Collectors.joining(or)));
		return null;
	}

	private String describe(PropertyValueFilter filter) {
		DossierPropertyDescriptor definition = filter.getDefinition();
		// ANY_VALUE and NO_VALUE are decided before the type, so they read the same for dates,
		// numbers and strings.
		switch (filter.getCondition().getComparison()) {
			case ANY_VALUE:
				return describer.describeAnyValue(filter);
			case NO_VALUE:
				return describer.describeNoValue(filter);
			default:
				break;
		}
		// The switch covers DATE, NUMBER and STRING, the three type cases the code lists.
		return switch (filter.getCondition().getType()) {
			case DATE -> describer.describeDatetimeFilter(filter, definition);
			case NUMBER -> describer.describeNumberFilter(filter, definition);
			case STRING -> describer.describeStringFilter(filter, definition);
		};
	}
}
