/*
 * Builds a tree of localized text lines that describes a filtered node: its categories, its
 * property filter and, recursively, each relation leading on from it. describe accepts only
 * node-type roots. describeRoot creates the root line. describeCategory writes the category and
 * property filter lines and then one child per edge. describeRelation either writes a single line
 * for a target that links to another node by id, or adds a child and recurses into the filtered
 * target. Every label or value placed in a message goes through quote, which wraps it in double
 * quotes.
 */
package de.cybenix.semspect.server.core.mapping;

import de.cybenix.semspect.server.core.error.NotImplementedException;
import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.messages.MessageLookup;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.selection.AtomCollection;
import de.cybenix.semspect.server.core.model.selection.ClauseSet;
import de.cybenix.semspect.server.core.model.selection.Conjunction;
import de.cybenix.semspect.server.core.model.selection.Selection;
import de.cybenix.semspect.server.core.model.selection.SelectionCollection;
import de.cybenix.semspect.server.core.model.datatransferobject.NodeTreeDescriptionDTO;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.model.graph.Edge;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.graph.Link;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterCondition;
import de.cybenix.semspect.server.core.model.propertyfilter.FlaggedFilterCondition;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyValueFilter;
import de.cybenix.semspect.server.core.component.reduction.Reducer;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierViewService;
import de.cybenix.semspect.server.core.relationgraph.RelationGraph;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.tinylog.Logger;

public class NodeDescriptionBuilder implements StreamMapper {
	final MessageLookup messages;
	private final Reducer filterSimplifier;
	private final RelationGraph relationLabels;
	private final CategoryLabeler propertyLabels;
	final DefinitionStore definitionNames;
	private final DossierViewService relationDefinitionNames;

    NodeDescriptionBuilder(MessageLookup messages, Reducer filterSimplifier, RelationGraph relationLabels, CategoryLabeler propertyLabels, DefinitionStore definitionNames, DossierViewService relationDefinitionNames) {
		this.filterSimplifier = filterSimplifier;
		this.relationLabels = relationLabels;
        this.propertyLabels = propertyLabels;
		this.definitionNames = definitionNames;
		this.relationDefinitionNames = relationDefinitionNames;
        this.messages = messages;
	}

	/**
	 * Only node-type roots can be described; any other node raises NotImplementedException.
	 */
	public NodeTreeDescriptionDTO describe(FilteredNode node) {
		if(node.isNodeType()) return describeRoot(node.castTo(FilteredNode.class));

		throw new NotImplementedException();
	}

	private NodeTreeDescriptionDTO describeRoot(FilteredNode node) {
		// The restricted wording is chosen when the node's fetch strategy is not empty.
		String description = messages.getMessage(
			node.getFetchStrategy().isEmpty() ? "node.description.category.first" : "node.description.category.first.restricted"
		);

		NodeTreeDescriptionDTO dto = NodeTreeDescriptionDTO.newRoot(description);

		// Depth starts at 0 for the root, and each relation hop below adds one.
		return describeCategory(dto, node, 0);
	}

	private NodeTreeDescriptionDTO describeCategory(NodeTreeDescriptionDTO dto, FilteredNode node, int depth) {
		Selection simplified = filterSimplifier.reduce(node.getNodeType());

		// If reduction leaves an empty conjunction, the original node type is described instead,
		// so the lines still name the node's categories.
		if(simplified.conjunction().getConjunction().isEmpty()) {
			Logger.debug("Simplified category filter is emptySet => Generating description for original filter {}", node.getNodeType());
			describeCategoryFilter(dto, node.getNodeType(), node.getPropertyFilter());
		} else {
			Logger.debug("Generating description for simplified filter {}", simplified);
			describeCategoryFilter(dto, simplified, node.getPropertyFilter());
		}

		Logger.debug("Generating filter description of node {}", node);

		// Relation lines are added to dto only after all category and property filter lines, which
		// fixes the order of the children.
		node.getRelations().forEach(edge -> describeRelation(dto, edge, depth));



		return dto;
	}

	private void describeRelation(NodeTreeDescriptionDTO dto, Edge edge, int depth) {
		String relationName = quote(relationLabels.describe(edge.getRelation()));
		// The direction wording is taken from the inverse of the edge's direction and passed
		// through describeDirection.
		String direction = describeDirection(edge.getDirection().getInverseDirection());
		String relationFilterDescription = describeRelationFilter(edge);

		// A relation target is a Link; it ends this branch with one line that holds the id of the
		// linked node, and nothing is recursed into.
		boolean isTargetNode = edge.getTarget().isRelation();

		if(isTargetNode) {
			String targetNodeId = edge.getTarget().castTo(Link.class).getTargetNode().asString();

			String label = messages.getMessage("node.description.category.and") + " " + messages.getMessage(
				"node.description.object.next",
				relationName, direction, relationFilterDescription, targetNodeId
			);

			dto.addChild(label);

			return;
		}

		FilteredNode target = edge.getTarget().castTo(FilteredNode.class);

		// The same fetch-strategy rule as for the root picks the restricted or plain wording for
		// the relation's target.
		String description = target.getFetchStrategy().isEmpty() ? "node.description.category.next" : "node.description.category.next.restricted";

		NodeTreeDescriptionDTO child = dto.addChild(
			messages.getMessage("node.description.category.and") + " " + messages.getMessage(description, relationName, direction, relationFilterDescription)
		);

		// Recursion writes the target's categories, filters and further relations under the new
		// child line.
		describeCategory(child, target, depth + 1);
	}

	/**
	 * Writes the required categories (clauses that are each shown as an "or" list of concepts,
	 * joined by "and"), then each excluded conjunction prefixed by "and", then appends the closing
	 * text to the last line written, and finally adds the property filter lines.
	 */
	private void describeCategoryFilter(NodeTreeDescriptionDTO dto, Selection filter, PropertyFilter propertyFilter) {
		Conjunction conjunction = filter.conjunction();
		SelectionCollection exclusion = filter.exclusion();
		String disjunction = messages.getMessage("node.description.category.or") + " ";
		String conjunctionStr = messages.getMessage("node.description.category.and") + " ";
		String negationStr = messages.getMessage("node.description.category.nor") + " ";

		Function<Concept, String> quoted = c -> quote(propertyLabels.getLabel(c));
		// Concepts of one clause are joined with the localized "or" word, e.g. concepts labelled A
		// and B give "A" <or> "B".
		Function<AtomCollection, String> disjunctionStrFn = atoms -> atoms.streamConcepts().map(quoted).collect(Collectors.joining(" " + disjunction));
		// Joins the same way with the localized "nor" word; it is used for excluded clauses that
		// have several concepts.
		Function<AtomCollection, String> negationStrFn = atoms -> atoms.streamConcepts().map(quoted).collect(Collectors.joining(" " + negationStr));

		// Holds the most recently added line, so the closing text can be appended to whichever
		// line ends up last.
		NodeTreeDescriptionDTO last = null;

		if (conjunction.getConjunction().size() == 1) {
			AtomCollection clause = conjunction.getConjunction().clauses().iterator().next();

			String str;
			// A single clause holding only the top concept means no category restriction and gets
			// its own message.
			if (clause.size() == 1 && clause.concepts().iterator().next().isTop()) {
				str = messages.getMessage("node.description.category.havingNoCategory");
			} else { // Filtered by single disjunction
				String disjunctions = disjunctionStrFn.apply(clause);
				str = messages.getMessage("node.description.category.oneCategory", disjunctions);
			}

			last = dto.addChild(str);
		} else { // Filter query consists of multiple disjunctions

			String msg = messages.getMessage("node.description.category.moreCategories");
			// When every clause has one concept, all clauses go on one line joined by "and";
			// otherwise a heading line gets one child per clause, with "and" put before each
			// clause from the second on.
			boolean containsMultiConceptClauses = conjunction.getConjunction().clauses().stream().anyMatch(clause -> clause.size() > 1);

			if (!containsMultiConceptClauses) {
				// e.g. clauses {A} and {B} give the heading text followed by "A" <and> "B"; zero
				// clauses leave the heading alone, which still sets last.
				String str = msg + conjunction.getConjunction().clauses().stream().map(disjunctionStrFn).collect(Collectors.joining(" " + conjunctionStr));
				last = dto.addChild(str);
			} else {
				NodeTreeDescriptionDTO node = dto.addChild(msg);
				boolean first = true;
				for (AtomCollection clause : conjunction.getConjunction().clauses()) {
					String disjunctionStr = disjunctionStrFn.apply(clause);

					if (first) {
						first = false;
					} else {
						disjunctionStr = conjunctionStr + disjunctionStr;
					}

					last = node.addChild(disjunctionStr);
				}
			}

		}

		// Each excluded conjunction adds its own lines, using the same single-clause, single-line
		// and nested layouts as the required part.
		if (!exclusion.selections().isEmpty()) {
			for (Conjunction negations : exclusion.selections()) {
				ClauseSet clauses = negations.getConjunction();

				if (clauses.clauses().size() == 1) {
					AtomCollection clause = clauses.clauses().iterator().next();

					String str;

					if (clause.concepts().size() == 1 && clause.concepts().iterator().next().isTop()) {
						str = messages.getMessage("node.description.category.exclude.havingNoCategory");
					} else {
						// One concept uses the exclude.oneCategory message with its quoted label;
						// several concepts follow the exclude.moreCategories text, joined by
						// "nor".
						str = clause.size() == 1
							? messages.getMessage("node.description.category.exclude.oneCategory", quoted.apply(clause.concepts().iterator().next()))
							: messages.getMessage("node.description.category.exclude.moreCategories") + " " + negationStrFn.apply(clause);
					}

					last = dto.addChild(conjunctionStr + str);
				} else { // Filter query consists of multiple negated disjunctions
					boolean containsMultiConceptClauses = clauses.clauses().stream().anyMatch(clause -> clause.size() > 1);

					if (!containsMultiConceptClauses) {
						// All clauses have one concept, so they share one line: each is preceded
						// by a space and, from the second on, by "and".
						StringBuilder builder = new StringBuilder(conjunctionStr + messages.getMessage("node.description.category.exclude.moreSingleCategories"));

						boolean first = true;
						for (AtomCollection clause : clauses.clauses()) {
							String disjunctionStr = disjunctionStrFn.apply(clause);

							if (first) {
								first = false;
							} else {
								disjunctionStr = conjunctionStr + disjunctionStr;
							}

							builder.append(" ").append(disjunctionStr);
						}

						last = dto.addChild(builder.toString());
					} else {
						// With multi-concept clauses, an "and" heading gets one child per clause,
						// and each child after the first is prefixed with "or".
						NodeTreeDescriptionDTO node = dto.addChild(conjunctionStr);

						boolean first = true;
						for (AtomCollection clause : clauses.clauses()) {
							String str;

							str = clause.size() == 1
								? messages.getMessage("node.description.category.exclude.oneCategory", quoted.apply(clause.concepts().iterator().next()))
								: messages.getMessage("node.description.category.exclude.moreCategories") + " " + negationStrFn.apply(clause);

							if (first) {
								first = false;
							} else {
								str = disjunction + str;
							}

							last = node.addChild(str);
						}
					}
				}
			}
		}

		String str = messages.getMessage("node.description.category.afterAllCategoryTerms");

		// Every branch above sets last, including a conjunction with zero clauses, so the closing
		// text always has a line to be appended to.
		assert last != null;
        last.setText(last.getText()+str);

		// Property filter lines follow the category lines in dto.
		describeFilter(dto, propertyFilter);
	}

	private void describeFilter(NodeTreeDescriptionDTO dto, PropertyFilter filter) {
		// The visitor is handed this builder and the dto the lines are added to.
		FilterDescriptionVisitor visitor = new FilterDescriptionVisitor(this, dto);

		visitor.visit(filter);
	}

	final String describeAnyValue(PropertyValueFilter filter) {
		FilterCondition condition = filter.getCondition();

		return messages.getMessage("node.description.filter.any-value",
			quote(definitionNames.labelOf(filter.getDefinition())),
			quote(condition.getValue())
		);
	}

	final String describeNoValue(PropertyValueFilter filter) {
		FilterCondition condition = filter.getCondition();

		return messages.getMessage("node.description.filter.no-value",
			quote(definitionNames.labelOf(filter.getDefinition())),
			quote(condition.getValue())
		);
	}

	final String describeDatetimeFilter(PropertyValueFilter filter, DossierPropertyDescriptor definition) {
		String datetime = filter.getCondition().getValue();
		// Only LT, GT and EQ have wording; any other comparison raises ServerError. The datetime
		// value is inserted without quotes, while the label is quoted.
		String msgKey = switch (filter.getCondition().getComparison()) {
			case LT -> "node.description.filter.datetime.before";
			case GT -> "node.description.filter.datetime.after";
			case EQ -> "node.description.filter.datetime.equal";
			default -> throw new ServerError(filter.getCondition().getComparison());
		};

		return messages.getMessage(msgKey, quote(definitionNames.labelOf(definition)), datetime);
	}

	final String describeNumberFilter(PropertyValueFilter filter, DossierPropertyDescriptor definition) {
		// Same comparison mapping as for datetimes; the number is inserted without quotes.
		String msgKey = switch (filter.getCondition().getComparison()) {
			case LT -> "node.description.filter.number.lessThan";
			case GT -> "node.description.filter.number.greaterThan";
			case EQ -> "node.description.filter.number.equal";
			default -> throw new ServerError(filter.getCondition().getComparison());
		};

		return messages.getMessage(msgKey, quote(definitionNames.labelOf(definition)), filter.getCondition().getValue());
	}

	final String describeStringFilter(PropertyValueFilter filter, DossierPropertyDescriptor definition) {
		// The cast fails with ClassCastException unless the condition is a FlaggedFilterCondition.
		// Example: value abc, case-insensitive, whole word gives "abc"
		// (<case-insensitive>|<whole-word>).
		FlaggedFilterCondition condition = (FlaggedFilterCondition) filter.getCondition();

		return messages.getMessage(
			"node.description.filter.string.like",
			quote(definitionNames.labelOf(definition)),
			quote(condition.getValue()) + " " + describeStringOptions(condition)
		);
	}

	/**
	 * Always lists exactly one case option, then whole-word and regex if they are set, joined by |
	 * inside parentheses, e.g. (<case-sensitive>|<regex>).
	 */
	final String describeStringOptions(FlaggedFilterCondition condition) {
		List<String> options = new ArrayList<>();

		if (condition.isMatchCase()) {
			options.add(messages.getMessage("node.description.filter.string.option.case-sensitive"));
		} else {
			options.add(messages.getMessage("node.description.filter.string.option.case-insensitive"));
		}

		if(condition.isMatchWholeWord()) {
			options.add(messages.getMessage("node.description.filter.string.option.whole-word-match"));
		}

		if(condition.isUseRegularExpression()) {
			options.add(messages.getMessage("node.description.filter.string.option.regex"));
		}

		return String.format("(%s)", String.join("|", options));
    }

	private String describeDirection(Direction direction) {
		return switch(direction) {
			case BIDIRECTIONAL -> messages.getMessage("node.description.relation.bidirectional");
			case INCOMING -> messages.getMessage("node.description.relation.inverse");
			// Outgoing adds no text, so the relation message gets an empty argument.
			case OUTGOING -> "";
		};
	}

	/**
	 * Returns "" for an edge with an empty property filter; otherwise returns a leading space
	 * followed by the text of the flattened value filters. Labels here come from
	 * relationDefinitionNames, not definitionNames.
	 */
	private String describeRelationFilter(Edge edge) {
		boolean isEmpty = edge.getPropertyFilter().isEmpty();
		if(isEmpty) return "";

		FilterDescriptionCollector collector  = new FilterDescriptionCollector(this);

		// A definition-set filter on the edge makes the collector throw BadRequestException.
		List<PropertyValueFilter> filters = collector.collectFilter(edge.getPropertyFilter());

		StringBuilder describes = new StringBuilder(" ");
		StringBuilder description = new StringBuilder();

		// the last filter's message wraps the descriptions of all filters before it
		for (int i = 0; i < filters.size(); i++) {
			PropertyValueFilter filter = filters.get(i);
			DossierPropertyDescriptor definition = filter.getDefinition();

			// Example with filters f1, f2, f3: f1 and f2 are appended with the "next" message,
			// then f3's "first" message takes that accumulated text as its third argument and
			// replaces the builder.
			if(filters.size() - 1 == i) {
				description = new StringBuilder(
					messages.getMessage(
						"node.description.filter.relation.first",
						quote(relationDefinitionNames.labelOf(definition)),
						quote(filter.getCondition().getValue()), description.toString()
					)
				);
			} else {
				description.append(
					messages.getMessage(
						"node.description.filter.relation.next",
						quote(relationDefinitionNames.labelOf(definition)), quote(filter.getCondition().getValue())
					)
				);
			}
		}

		describes.append(description);

		return describes.toString();
	}

	final String quote(Object o) {
		// A null argument is rendered as "null" by the string concatenation.
		return "\"" + o + "\"";
	}

	@Override
	public Object apply(Object o) {
		return describe((FilteredNode) o);
	}
}
