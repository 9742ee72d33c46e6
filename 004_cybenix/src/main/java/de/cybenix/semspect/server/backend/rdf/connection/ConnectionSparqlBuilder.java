/*
 * Builds a SPARQL query that lists the connections of an edge's origin node: a left resource, a
 * linking relation with its direction, and a right resource, plus extra dossier properties
 * aggregated per connection. The constructor stores the edge and the predicate callbacks, and
 * `init` gives every property a unique `?` variable name. `buildQuery` calls `buildBasePattern`
 * first, which runs a `SparqlQueryBuilder` subquery and records the left, right and group
 * variables it exposes. `buildQueryWithPattern` then nests that pattern in a grouped inner SELECT
 * of SAMPLE and GROUP_CONCAT columns, wrapped by an outer SELECT that picks the final value per
 * property. The select, group and order clauses read the variables that `buildBasePattern` sets,
 * so it has to run before them.
 */
package de.cybenix.semspect.server.backend.rdf.connection;

import de.cybenix.semspect.server.backend.rdf.service.RdfExplorationUtils;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.TopConcept;
import de.cybenix.semspect.server.core.model.graph.Node2;
import de.cybenix.semspect.server.core.model.graph.Edge;
import de.cybenix.semspect.server.core.model.dossier.OrderByDirection;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.MultiDossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.RewrittenConnectionPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Nullable;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.jetbrains.annotations.NotNull;

public class ConnectionSparqlBuilder {
	/**
	 * Each key, prefixed with "?", becomes a fixed result variable, for example
	 * "?rightResourceIRI".
	 */
	public static final String RIGHT_RESOURCE_IRI_KEY = "rightResourceIRI";
	public static final String LEFT_RESOURCE_IRI_KEY = "leftResourceIRI";
	public static final String LEFT_RESOURCE_CAPTION_KEY = "leftResourceCaption";
	public static final String RIGHT_RESOURCE_CAPTION_KEY = "rightResourceCaption";
	public static final String LINKING_PROPERTY_KEY = "linkingProperty";
	public static final String LINKING_PROPERTY_DIRECTION_KEY = "linkingPropertyDirection";

	private final CategoryLabeler categoryLabeler;
	private final DossierPropertyStore propertyStore;
	private final Edge edge;
	private final Node2 originNode;
	private final boolean inferSubclasses;
	private final Function<String, Boolean> isDataProperty;
	private final Function<String, Boolean> isFunctionalProperty;
	private final Function<String, Boolean> isListProperty;
	private final Function<String, Boolean> isContainerProperty;
	/**
	 * Set by `buildBasePattern` from the subquery's blank node variable; it stays null until that
	 * method runs.
	 */
	private String groupVariable;
	/**
	 * Maps each property to its base variable, such as "?label"; the raw, sample, aggregated and
	 * filter variables are this name plus a suffix.
	 */
	private final Map<DossierProperty, String> variableNames = new HashMap<>();
	private final List<DossierProperty> properties;

	/**
	 * Fixed connection columns that keep the preset names from `init` and get no per-group value
	 * pattern.
	 */
	private static final Set<DossierProperty> excludedProperties = Set.of(
			ConnectionDossierPropertyId.RIGHT_OBJECT,
			ConnectionDossierPropertyId.LEFT_OBJECT,
			ConnectionDossierPropertyId.LEFT_LABEL_OBJECT,
			ConnectionDossierPropertyId.RIGHT_LABEL_OBJECT,
			ConnectionDossierPropertyId.RELATION
	);

	/**
	 * Columns projected directly rather than through SAMPLE/GROUP_CONCAT, and ordered by their own
	 * variable.
	 */
	private static final Set<DossierProperty> plainProperties = Set.of(
			ConnectionDossierPropertyId.RIGHT_OBJECT,
			ConnectionDossierPropertyId.LEFT_OBJECT,
			ConnectionDossierPropertyId.RELATION
	);
	/**
	 * Set from the subquery in `buildBasePattern`; when non-null they take precedence over the
	 * preset left/right names.
	 */
	private String leftVariableOverride;
	private String rightVariableOverride;

	public ConnectionSparqlBuilder(
			CategoryLabeler categoryLabeler,
			DossierPropertyStore propertyStore,
			Edge edge,
			List<DossierProperty> properties,
			boolean inferSubclasses,
			Function<String, Boolean> isDataProperty,
			Function<String, Boolean> isFunctionalProperty,
			Function<String, Boolean> isListProperty,
			Function<String, Boolean> isContainerProperty) {
		this.categoryLabeler = categoryLabeler;
		this.propertyStore = propertyStore;
		this.edge = edge;
		this.originNode = edge.getOriginNode();
		this.inferSubclasses = inferSubclasses;
		this.isDataProperty = isDataProperty;
		this.isFunctionalProperty = isFunctionalProperty;
		this.isListProperty = isListProperty;
		this.isContainerProperty = isContainerProperty;
		this.properties = properties;
		init();
	}

	/**
	 * The five fixed columns get preset names; every other property gets a name from
	 * `SparqlBuilder.resolvePropertyName`, and a counter suffix keeps it unique. Only names
	 * produced in this loop are tracked in `usedNames`.
	 */
	private void init() {
		variableNames.put(ConnectionDossierPropertyId.RIGHT_OBJECT, "?" + RIGHT_RESOURCE_IRI_KEY);
		variableNames.put(ConnectionDossierPropertyId.LEFT_OBJECT, "?" + LEFT_RESOURCE_IRI_KEY);
		variableNames.put(ConnectionDossierPropertyId.LEFT_LABEL_OBJECT, "?" + LEFT_RESOURCE_CAPTION_KEY);
		variableNames.put(ConnectionDossierPropertyId.RIGHT_LABEL_OBJECT, "?" + RIGHT_RESOURCE_CAPTION_KEY);
		variableNames.put(ConnectionDossierPropertyId.RELATION, "?" + LINKING_PROPERTY_KEY);

		var usedNames = new UnifiedSet<>();
		for (DossierProperty prop : properties) {
			if(excludedProperties.contains(prop.asConnectionId())){
				continue;
			}
			String name = "?" + SparqlBuilder.resolvePropertyName(propertyStore, prop);

			// Ensure uniqueness by appending index if needed
			int counter = 1;
			// The name grows on each clash: if "?label" is taken it becomes "?label_1", and if
			// that is also taken it becomes "?label_1_2".
			while (usedNames.contains(name)) {
				name = name + "_" + counter++;
			}

			usedNames.add(name);
			variableNames.put(prop, name);
		}
	}


	/**
	 * Arguments are evaluated left to right, so `buildBasePattern()` sets the overrides and
	 * `groupVariable` before any select clause is built.
	 */
	public String buildQuery(
			@Nullable Long limit,
			@Nullable Long offset,
			@Nullable OrderByDirection order,
			@Nullable DossierPropertyDescriptor orderBy) {
		DossierProperty orderProperty = orderBy == null ? null : orderBy.getProperty();
		return buildQueryWithPattern(buildBasePattern(), this.properties, limit, offset, order, orderProperty);
	}

	public String buildQueryWithPattern(
			String basePattern,
			List<DossierProperty> properties,
			@Nullable Long limit,
			@Nullable Long offset,
			@Nullable OrderByDirection order,
			DossierProperty orderBy) {
		// With no properties, the outer select returns only the distinct group nodes and the inner
		// select adds no aggregate columns.
		boolean isLiteral = properties == null || properties.isEmpty();
		String outerSelect = buildOuterSelect(properties, isLiteral);
		String innerSelect = buildInnerSelect(properties, isLiteral);
		String groupByClause = buildGroupByClause();
		String modifiersString = buildOrderModifier(limit, offset, order, orderBy);
		// The base pattern sits in the inner WHERE, and grouping, ordering, limit and offset apply
		// to the inner subquery. The outer SELECT only reshapes its rows.
		return """
				%s
				WHERE {
				  {
				    %s
				    WHERE {
				      {
				        %s
				      }
				    }
				    %s
				    %s
				  }
				}
				""".formatted(outerSelect, innerSelect, basePattern, groupByClause, modifiersString);
	}

	/**
	 * One inner row is produced per combination of left, relation, direction, right and group
	 * node. The inner select projects exactly these five variables so that they are legal under
	 * grouping.
	 */
	private String buildGroupByClause() {
		return "GROUP BY %s %s %s %s %s".formatted(leftVariable(), variableNames.get(ConnectionDossierPropertyId.RELATION),
				linkingDirectionVariable(), rightVariable(), groupVariable);
	}

	@NotNull
	private static String linkingDirectionVariable() {
		return "?" + LINKING_PROPERTY_DIRECTION_KEY;
	}

	/**
	 * Plain columns order by their own variable. Any other property must be aggregated because the
	 * inner select is grouped: MIN for ascending or null order, MAX for descending. For example,
	 * descending on "?label" gives "MAX(?label_Raw)". The caller's original `order`, which may be
	 * null, is passed on unchanged.
	 */
	private String buildOrderModifier(
			@Nullable Long limit,
			@Nullable Long offset,
			@Nullable OrderByDirection order,
			@Nullable DossierProperty orderBy) {
		String orderVariable = null;

		if (orderBy != null) {
			if (plainProperties.contains(orderBy)) {
				if (orderBy.equals(ConnectionDossierPropertyId.LEFT_OBJECT)) {
					orderVariable = leftVariable();
				} else if (orderBy.equals(ConnectionDossierPropertyId.RIGHT_OBJECT)) {
					orderVariable = rightVariable();
				}else {
					orderVariable = variableNames.get(ConnectionDossierPropertyId.RELATION);
				}
			} else {
				String functionName = "MIN";
				OrderByDirection effectiveOrder = order == null ? OrderByDirection.ASCENDING : order;
				if (effectiveOrder.equals(OrderByDirection.ASCENDING)) {
					functionName = "MIN";
				} else {
					functionName = "MAX";
				}
				String rawVar = rawVariable(orderBy);
				orderVariable = String.format("%s(%s)", functionName,rawVar);
			}
		}

		return SparqlBuilder.buildSolutionModifiers(limit, offset, order, orderVariable);
	}

	/**
	 * Plain columns go through `buildPlainSelection`; every other property is picked from its
	 * inner sample and aggregate columns. The direction variable is emitted immediately after
	 * RELATION, so it appears only when RELATION is requested.
	 */
	private String buildOuterSelect(List<DossierProperty> properties, boolean isLiteral) {
		StringBuilder selection = new StringBuilder("SELECT ");

		if (isLiteral) {
			// distinct group var instead of projection
			return selection.append("DISTINCT ").append(groupVariable).toString();
		}

		List<String> selectedVars = new ArrayList<>();

		for (DossierProperty property : properties) {
			if (plainProperties.contains(property)) {
				selectedVars.add(buildPlainSelection(property));
			} else {
				String sampleVar = sampleVariable(property);
				String aggregatedVar = aggregatedVariable(property);
				String var = variableNames.get(property);
				// For "?label" this gives "(IF(BOUND(?label_Sample), ?label_Aggregated,
				// ?label_Sample) AS ?label)": the concatenated text when any value was sampled,
				// otherwise the unbound sample.
				selectedVars.add("(IF(BOUND(%s), %s, %s) AS %s)"
						.formatted(sampleVar, aggregatedVar, sampleVar ,var));
			}
			if(property.equals(ConnectionDossierPropertyId.RELATION)){
				selectedVars.add(linkingDirectionVariable());
			}
		}


		return selection.append(String.join(" ", selectedVars)).toString();
	}

	/**
	 * Each non-plain property contributes one sampled value and one distinct-string concatenation
	 * of its raw variable. The five grouping variables are always appended last.
	 */
	private String buildInnerSelect(List<DossierProperty> properties, boolean isLiteral) {
		StringBuilder selection = new StringBuilder("SELECT ");
		List<String> vars = new ArrayList<>();

		if (!isLiteral) {
			for (DossierProperty property : properties) {
				if (plainProperties.contains(property)) {
					continue;
				}
				String rawVar = rawVariable(property);
				String sampleVar = sampleVariable(property);
				String aggregatedVar = aggregatedVariable(property);

				vars.add("(SAMPLE(%s) AS %s)".formatted(rawVar, sampleVar));
				// DISTINCT STR turns duplicate values, or IRIs and literals with equal text, into
				// a single entry joined by ", ".
				vars.add("(GROUP_CONCAT(DISTINCT STR(%s);separator=\", \") AS %s)"
						.formatted(rawVar, aggregatedVar));
			}
		}

		vars.add(leftVariable());
		vars.add(rightVariable());
		vars.add(variableNames.get(ConnectionDossierPropertyId.RELATION));
		vars.add(linkingDirectionVariable());
		vars.add(groupVariable);

		return selection.append(String.join(" ", vars)).toString();
	}


	/**
	 * Only properties in this builder's own list whose connection id is in `keys` are emitted.
	 * LEFT_LABEL_OBJECT binds to the left variable, and every other id binds to the right
	 * variable.
	 */
	private String buildSelectionsFor(
			Set<ConnectionDossierPropertyId> keys,
			Function<DossierProperty, String> variableFor) {
		StringBuilder sb = new StringBuilder();

		for (DossierProperty property : this.properties) {
			if (!keys.contains(property.asConnectionId())) {
				continue;
			}

			boolean isLeft = property.asConnectionId().equals(ConnectionDossierPropertyId.LEFT_LABEL_OBJECT);
			String objectVar = isLeft ? leftVariable() : rightVariable();

			sb.append(buildPropertyPattern(
					property,
					objectVar,
					variableFor.apply(property)
			));
		}
		return sb.toString();
	}

	/**
	 * The connection id is cast to `RewrittenConnectionPropertyId`. A multi property becomes a
	 * UNION of its non-blank child patterns: children A and B give "{\n A}\n UNION \n{ B\n}\n". If
	 * no child yields a pattern, the result is an empty string.
	 */
	private String buildPropertyPattern(DossierProperty property, String sub, String obj) {
		var rewrittenProperty = ((RewrittenConnectionPropertyId) property.asConnectionId()).getRewrittenProperty();
		if (rewrittenProperty instanceof MultiDossierProperty mProp) {
			List<String> parts = new ArrayList<>();
			for (DossierProperty child : mProp.getProperties()) {
				String query = buildValuePattern(child, sub, obj);
				if (query == null || query.isBlank()) {
					continue;
				}
				parts.add(query);
			}

			if (parts.isEmpty()) {
				return "";
			}

			return "{\n " + String.join("}\n UNION \n{ ", parts) + "\n}\n";
		}
		return buildValuePattern(rewrittenProperty, sub, obj);
	}

	/**
	 * An unresolved IRI yields an empty pattern, which `appendIfPresent` skips. The individual-IRI
	 * pseudo property binds the subject itself, or the string "BNODE" when the subject is a blank
	 * node.
	 */
	private String buildValuePattern(DossierProperty property, String sub, String obj) {
		var iriOpt = RdfExplorationUtils.resolveIri(property, true, propertyStore);
		if (iriOpt.isEmpty()) {
			return "";
		}
		String iri = iriOpt.get();
		if("http://www.semspect.de/individualIRI".equals(iri)){
			return String.format("BIND(IF(ISBLANK(%s), \"BNODE\", %s) AS %s)\n", sub, sub, obj);
		}
		return SparqlBuilder.buildPatternBlock(iri, sub, obj,
				isDataProperty.apply(iri),
				isListProperty.apply(iri),
				isContainerProperty.apply(iri),
				true, true);
	}

	/**
	 * Left and right are renamed from whichever variable `leftVariable`/`rightVariable` returns to
	 * their preset names. RELATION is already bound by the base pattern's BIND, so it is projected
	 * as is.
	 */
	private String buildPlainSelection(DossierProperty property) {
		String var = variableNames.get(property);
		if(property.equals(ConnectionDossierPropertyId.LEFT_OBJECT)){
			return "(%s AS %s)".formatted(leftVariable(), var);
		} else if(property.equals(ConnectionDossierPropertyId.RIGHT_OBJECT)){
			return "(%s AS %s)".formatted(rightVariable(), var);
		}else {
			return var;
		}
	}


	/**
	 * Builds the grouped subquery, per-property patterns, relation and direction bindings, label
	 * values and label filters. It also stores the override and group variables as a side effect.
	 * `orElseThrow` fails with NoSuchElementException if the subquery exposes no predecessor or
	 * blank node variable.
	 */
	protected String buildBasePattern() {
		StringBuilder pattern = new StringBuilder();

		boolean isTopRelation = this.edge.getRelation().isTopRelation();
		String property = isTopRelation ? "?p" : this.edge.getRelation().getIdentifier().asString();
		SparqlQueryBuilder subQueryBuilder = createBaseSubquery(originNode, true);
		pattern.append(String.format("{ %s }%n", subQueryBuilder.toSparql()));
		this.rightVariableOverride = subQueryBuilder.getSubjectVariable();
		this.leftVariableOverride = subQueryBuilder.getPredecessorVar().orElseThrow();
		this.groupVariable = subQueryBuilder.getBlankNodeVarOptional().orElseThrow();

		StringBuilder groupPattern = new StringBuilder();

		// Extra properties hang off the group node, not off the left or right resource, so each
		// connection carries its own values.
		for(DossierProperty extraProperty : this.properties){
			if(excludedProperties.contains(extraProperty.asConnectionId())){
				continue;
			}
			String propertyIri = propertyIri(extraProperty);
			String var = rawVariable(extraProperty);
			appendIfPresent(groupPattern, SparqlBuilder.buildPatternBlock(propertyIri, this.groupVariable, var,
					isFunctionalProperty.apply(propertyIri),
					isListProperty.apply(propertyIri),
					isContainerProperty.apply(propertyIri),
					true, true));
		}

		if(!groupPattern.isEmpty()) {
			pattern.append(groupPattern);
		}


		// A top relation is reported as owl:topObjectProperty, while any other edge reports its
		// own relation IRI.
		if (isTopRelation) {
			pattern.append("BIND(<%s> AS %s)\n".formatted(topObjectPropertyIri(), variableNames.get(ConnectionDossierPropertyId.RELATION)));
		} else {
			pattern.append("BIND(<%s> AS %s)\n".formatted(edge.getRelation().getIdentifier().asString(), variableNames.get(ConnectionDossierPropertyId.RELATION)));
		}
		// The direction of each connection comes from the subquery's select variable.
		pattern.append("BIND(%s AS %s)\n".formatted(subQueryBuilder.getSelectVar(), linkingDirectionVariable()));


		// Label values are bound to raw variables, so the inner select can sample and concatenate
		// them like the other properties.
		var lblRawSelections = buildSelectionsFor(Set.of(
				ConnectionDossierPropertyId.LEFT_LABEL_OBJECT,
				ConnectionDossierPropertyId.RIGHT_LABEL_OBJECT
				), this::rawVariable);

		appendIfPresent(pattern, lblRawSelections);
		// The right label filter is appended before the left one; both use the override variables
		// set above.
		var rightLabelFilterPattern = buildLabelFilterPattern(Set.of(ConnectionDossierPropertyId.RIGHT_LABEL_OBJECT));
		appendIfPresent(pattern, rightLabelFilterPattern);
		var leftLabelFilterPattern = buildLabelFilterPattern(Set.of(ConnectionDossierPropertyId.LEFT_LABEL_OBJECT));
		appendIfPresent(pattern, leftLabelFilterPattern);

		return pattern.toString();
	}

	@NotNull
	private static String topObjectPropertyIri() {
		return "http://www.w3.org/2002/07/owl#topObjectProperty";
	}

	/**
	 * Suffixes stack on the base name, for example "?label" gives
	 * "?label_NotAggregatedForCaptionFilter".
	 */
	private String notAggregatedCaptionFilterVar(DossierProperty property) {
		return notAggregatedVariable(property) + "ForCaptionFilter";
	}

	private String rawCaptionFilterVar(DossierProperty property) {
		return rawVariable(property) + "ForCaptionFilter";
	}

	/**
	 * Emits the same group-node value blocks as `buildBasePattern`, keyed on `groupVariable`, so
	 * it depends on that method having run. Here the property itself, not its connection id, is
	 * tested against `excludedProperties`.
	 */
	protected String buildPattern(String groupByVariable, Direction captionDirection) {
		StringBuilder pattern = new StringBuilder();

		for(DossierProperty property : properties){
			if(excludedProperties.contains(property)){
				continue;
			}
			String propertyIri = propertyIri(property);
			String var = rawVariable(property);
			appendIfPresent(pattern, SparqlBuilder.buildPatternBlock(propertyIri, groupVariable, var,
					isFunctionalProperty.apply(propertyIri),
					isListProperty.apply(propertyIri),
					isContainerProperty.apply(propertyIri),
					true, true));
		}

		return pattern.toString();
	}



	/**
	 * Null and whitespace-only fragments are dropped, so optional parts leave no stray text in the
	 * pattern.
	 */
	private static void appendIfPresent(StringBuilder pattern, String fragment) {
		boolean shouldAppend = fragment != null && !fragment.isBlank();
		if (shouldAppend) {
			pattern.append(fragment);
		}
	}



	/**
	 * For a property named "?label" this returns "?label_Raw"; the three helpers below follow the
	 * same naming rule.
	 */
	private String rawVariable(DossierProperty property) {
		return variableNames.get(property) + "_Raw";
	}

	private String filterVariable(DossierProperty property) {
		return variableNames.get(property) + "_Filter";
	}

	private String sampleVariable(DossierProperty property) {
		return variableNames.get(property) + "_Sample";
	}

	private String aggregatedVariable(DossierProperty property) {
		return variableNames.get(property) + "_Aggregated";
	}


	/**
	 * Writes the edge's property filter, restricted to the given connection ids, against the
	 * subquery's left and right variables. It therefore needs `buildBasePattern` to have set the
	 * overrides first.
	 */
	private String buildLabelFilterPattern(
			Set<ConnectionDossierPropertyId> connectionPropertyIds) {

		ConnectionFilterWriter connectionFilterWriter = new ConnectionFilterWriter(
				connectionPropertyIds,
				propertyStore,
				leftVariableOverride,
				rightVariableOverride,
				filterVariable(ConnectionDossierPropertyId.LEFT_LABEL_OBJECT),
				filterVariable(ConnectionDossierPropertyId.RIGHT_LABEL_OBJECT),
				rawVariable(ConnectionDossierPropertyId.RELATION),
				isDataProperty, isFunctionalProperty, isListProperty, isContainerProperty
		);


		return connectionFilterWriter.writeNode(this.edge.getPropertyFilter());

	}

	private String variableName(DossierProperty property) {
		return variableNames.get(property);
	}

	private String notAggregatedVariable(DossierProperty property) {
		return variableNames.get(property) + "_NotAggregated";
	}

	private String rawStatementVariable(DossierProperty property) {
		return variableNames.get(property) + "_RawStatement";
	}

	/**
	 * The property itself must be a `RewrittenConnectionPropertyId`; any other type throws
	 * ClassCastException.
	 */
	private static String propertyIri(DossierProperty property) {
		return ((RewrittenConnectionPropertyId)property)
				.getRewrittenProperty().getIdentifier().asString();
	}

	/**
	 * Before `buildBasePattern` runs this is "?leftResourceIRI"; afterwards it is the subquery's
	 * predecessor variable.
	 */
	private String leftVariable() {
		return leftVariableOverride != null ? leftVariableOverride : variableNames.get(ConnectionDossierPropertyId.LEFT_OBJECT);
	}

	private String rightVariable() {
		return rightVariableOverride != null ? rightVariableOverride : variableNames.get(ConnectionDossierPropertyId.RIGHT_OBJECT);
	}


	/**
	 * For "?label" this gives "(group_concat(DISTINCT STR(?label_NotAggregated);separator=", ") as
	 * ?label) ".
	 */
	protected String buildGroupConcatCaption(DossierProperty property) {
		return String.format(
				"(group_concat(DISTINCT STR(%s);separator=\", \") as %s) ",
				notAggregatedVariable(property), variableName(property)
		);
	}

	/**
	 * `buildBasePattern` passes `grouped` as true and reads predecessor and blank node variables
	 * from the resulting builder.
	 */
	private SparqlQueryBuilder createBaseSubquery(Node2 node, boolean grouped) {
		return new SparqlQueryBuilder(
				categoryLabeler,
				propertyStore,
				node,
				false,
				grouped,
				"",
				inferSubclasses,
				isDataProperty,
				isFunctionalProperty,
				isListProperty,
				isContainerProperty
		);
	}

	/**
	 * Checks the first matching property in this builder's list and returns `isObjectId()` of its
	 * rewritten property, or false when the id is not listed.
	 */
	private boolean isOptionalProperty(ConnectionDossierPropertyId prop) {
		for (DossierProperty property : this.properties) {
			if (property.equals(prop)) {
				return ((RewrittenConnectionPropertyId) property.asConnectionId()).getRewrittenProperty().isObjectId();
			}
		}
		return false;
	}

}
