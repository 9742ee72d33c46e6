/*
 * Builds a two-level SPARQL SELECT that lists the resources of a scope, with one column per
 * requested dossier attribute. The constructor fixes a variable name for each attribute.
 * generateQuery then asks a SparqlQueryBuilder for the scope's where clause, subject expression
 * and optional predecessor-count expression, stores them in fields and hands off to buildQuery.
 * buildQuery assembles an inner grouped subquery and an outer select. The subquery computes a
 * SAMPLE and a GROUP_CONCAT of a raw variable per attribute, grouped by the resource IRI, and the
 * outer select picks one of the two. The result is round-tripped through Jena's parser. buildQuery
 * and its helpers read the fields that generateQuery sets, so generateQuery must run first.
 */
package de.cybenix.semspect.server.backend.rdf.connection;

import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.model.dossier.OrderByDirection;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.model.graph.Node2;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Nullable;

import org.apache.jena.query.QueryFactory;
import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.tinylog.Logger;

public class DossierQueryBuilder {

    /**
     * Bare names without '?'. init prefixes them to form the fixed SPARQL variables of the three
     * pass-through properties.
     */
    public static final String RESOURCE_IRI_VARIABLE = "resourceIRI";
    public static final String RESOURCE_CAPTION_VARIABLE = "resourceCaption";
    public static final String PREDECESSOR_COUNT_VARIABLE = "predecessorCount";


    private final Node2 scope;
    private final CategoryLabeler categoryLabeler;
    private final DossierPropertyStore propertyStore;
    /**
     * whereClause, resourceExpression and predecessorCountExpression stay null until generateQuery
     * assigns them. predecessorCountExpression may stay null after that, and every helper then
     * leaves the predecessor-count variable out.
     */
    private String whereClause;
    private String resourceExpression;
    private String predecessorCountExpression;

    /**
     * Maps each property to its SPARQL variable, including the '?' prefix. init fills it once and
     * it is only read afterwards; a property missing from it resolves to null in variableName.
     */
    private final Map<DossierProperty, String> variableNames = new HashMap<>();
    private static final Set<DossierProperty> passThroughAttributes = Set.of(
            DossierProperty.OBJECT_ID,
            DossierProperty.OBJECT_LABEL,
            DossierProperty.OBJECT_PREDECESSOR_COUNT
    ); // pass through attributes are projected directly, without sampling or aggregation
    /**
     * These properties are grouping keys of the inner subquery, so they can be ordered by their
     * variable directly instead of through an aggregate.
     */
    private static final Set<DossierProperty> orderableAttributes = Set.of(
            DossierProperty.OBJECT_ID,
            DossierProperty.OBJECT_PREDECESSOR_COUNT
    );

    private final List<DossierProperty> attributes;
    private final boolean inferenceEnabled;
    /**
     * Predicates over a predicate IRI string. They are forwarded to each SparqlQueryBuilder and
     * applied per attribute in innerWhereClause.
     */
    private final Function<String, Boolean> isDataProperty;
    private final Function<String, Boolean> isFunctionalProperty;
    private final Function<String, Boolean> isListProperty;
    private final Function<String, Boolean> isContainerProperty;

    public DossierQueryBuilder(
            CategoryLabeler categoryLabeler,
            Node2 scope,
            DossierPropertyStore propertyStore,
            List<DossierProperty> attributes,
            boolean inferenceEnabled,
            Function<String, Boolean> isDataProperty,
            Function<String, Boolean> isFunctionalProperty,
            Function<String, Boolean> isListProperty,
            Function<String, Boolean> isContainerProperty
    ) {
        this.categoryLabeler = categoryLabeler;
        this.scope = scope;
        this.propertyStore = propertyStore;
        this.attributes = attributes;
        this.inferenceEnabled = inferenceEnabled;
        this.isDataProperty = isDataProperty;
        this.isFunctionalProperty = isFunctionalProperty;
        this.isListProperty = isListProperty;
        this.isContainerProperty = isContainerProperty;
        // init reads attributes and propertyStore, so it must stay after the assignments above.
        init();
    }

    private void init() {
        // sets the fixed variables for IRI, caption and predecessor count
        variableNames.put(DossierProperty.OBJECT_ID, "?" + RESOURCE_IRI_VARIABLE);
        variableNames.put(DossierProperty.OBJECT_LABEL, "?" + RESOURCE_CAPTION_VARIABLE);
        variableNames.put(DossierProperty.OBJECT_PREDECESSOR_COUNT, "?" + PREDECESSOR_COUNT_VARIABLE);

        // generate unique variable names for the remaining attributes

        Set<String> usedVariableNames = new UnifiedSet<>(variableNames.values());
        // The used-name set is seeded with the three fixed names so no attribute can take them.
        // For example, a property that resolves to 'resourceIRI' becomes ?resourceIRI_1.
        for (DossierProperty property : attributes) {
            if (passThroughAttributes.contains(property))
                continue;


            String name = "?" + SparqlBuilder.resolvePropertyName(propertyStore, property);
            String nameUnique = name;
            int i = 1;
            // Appends the first free numeric suffix. If two properties both resolve to 'name', the
            // first keeps ?name, the second gets ?name_1 and a third ?name_2. A property listed
            // twice in attributes is renamed again, and the later name overwrites its map entry.
            while (usedVariableNames.contains(nameUnique)) {
                nameUnique = name + "_" + i;
                i++;
            }

            usedVariableNames.add(nameUnique);
            variableNames.put(property, nameUnique);
        }
    }

    public String generateQuery(
            @Nullable Long limit,
            @Nullable Long offset,
            @Nullable OrderByDirection direction,
            DossierPropertyDescriptor orderBy
    ) {
        // A fresh builder is made on each call. Its output describes the scope's resources and
        // becomes the group at the start of the inner where clause.
        SparqlQueryBuilder queryBuilder = new SparqlQueryBuilder(
                categoryLabeler,
                propertyStore,
                scope,
                true,
                false,
                "",
                inferenceEnabled,
                isDataProperty,
                isFunctionalProperty,
                isListProperty,
                isContainerProperty
        );

        whereClause = queryBuilder.toSparql();
        resourceExpression = queryBuilder.getSubjectVariable();
        // Null when the builder reports no predecessor count. The inner projections, the BIND and
        // the GROUP BY all check this field.
        predecessorCountExpression = queryBuilder.getPredecessorCountVar().orElse(null);


        // Only the descriptor's property is used; a null descriptor passes null, so no ordering
        // expression is built.
        return buildQuery(
                limit,
                offset,
                direction,
                orderBy == null ? null : orderBy.getProperty()
        );
    }

    /**
     * Suffix scheme for an attribute variable ?x: ?x_Raw holds each matched value, ?x_Sample one
     * sample of it and ?x_Aggregated the joined distinct string forms. The outer select exposes
     * the chosen one as ?x.
     */
    private String rawVariable(DossierProperty property) {
        return variableName(property) + "_Raw";
    }

    private String variableName(DossierProperty property) {
        return variableNames.get(property);
    }

    private String sampleVariable(DossierProperty property) {
        return variableName(property) + "_Sample";
    }

    private String aggregatedVariable(DossierProperty property) {
        return variableName(property) + "_Aggregated";
    }

    public String buildQuery(
            @Nullable Long limit,
            @Nullable Long offset,
            @Nullable OrderByDirection direction,
            DossierProperty orderBy
    ) {
        // With an empty attribute list the outer select returns only the distinct resource IRIs,
        // and the inner subquery projects only the grouping keys.
        boolean noAttributes = attributes.isEmpty();

        List<String> outerProjections = outerProjections(noAttributes);
        List<String> innerProjections = innerProjections();
        String innerWhere = innerWhereClause();
        String groupBy = groupByClause();
        String orderByExpr = orderingAggregate(orderBy, direction);

        StringBuilder sb = new StringBuilder();

        // OUTER SELECT
        if (noAttributes) {
            sb.append(String.format(
                    "select distinct %s \r\n",
                    variableName(DossierProperty.OBJECT_ID)
            ));
        } else {
            sb.append("select ");
            SparqlBuilder.appendJoined(sb, outerProjections, " ");
            sb.append("\r\n");
        }

        sb.append("where {\r\n");

        // INNER SELECT (subquery with all mentioned attributes grouped by the resource IRI)
        sb.append("  {\r\n");
        sb.append("    SELECT ");
        SparqlBuilder.appendJoined(sb, innerProjections, " ");
        sb.append("\r\n");
        sb.append(innerWhere);
        sb.append(groupBy);
        // LIMIT, OFFSET and ORDER BY sit inside the grouped subquery. Paging therefore counts
        // grouped rows, one per resource IRI and predecessor count, not raw value rows.
        sb.append(SparqlBuilder.buildSolutionModifiers(limit, offset, direction, orderByExpr));
        sb.append("  }\r\n");

        sb.append("}\r\n");

        try {
            // Parsing with Jena checks the generated text and returns it in Jena's own
            // serialization. On a syntax error the full query is logged and the exception is
            // rethrown unchanged.
            return QueryFactory.create(sb.toString()).toString();
        } catch (Exception ex) {
            Logger.error("Error when parsing generated SPARQL query:\n {}", sb.toString());
            throw ex;
        }
    }

    private List<String> outerProjections(boolean noAttributes) {
        List<String> outer = new ArrayList<>();
        if (noAttributes) {
            return outer;
        }

        for (DossierProperty p : attributes) {
            if (passThroughAttributes.contains(p)) {
                outer.add(variableName(p));
            } else {
                String sample = sampleVariable(p);
                String aggregated = aggregatedVariable(p);
                String name = variableName(p);

                // SAMPLE is unbound when a resource has no value for the attribute, but
                // GROUP_CONCAT over no values yields an empty string. The IF therefore keeps the
                // column unbound in that case. With values 'a' and 'b', the column becomes 'a, b'
                // in no fixed order.
                outer.add(String.format(
                        "(IF(BOUND(%s), %s, %s) AS %s)",
                        sample, aggregated, sample, name
                ));
            }
        }

        // The resource IRI is always projected, even when OBJECT_ID was not requested. The
        // contains check avoids a second copy when it was.
        String resourceIriVar = variableName(DossierProperty.OBJECT_ID);
        if (!outer.contains(resourceIriVar)) {
            outer.add(resourceIriVar);
        }
        return outer;
    }

    private List<String> innerProjections() {
        List<String> inner = new ArrayList<>();

        for (DossierProperty p : attributes) {
            if (passThroughAttributes.contains(p)) {
                continue;
            }

            String raw = rawVariable(p);

            // Each non pass-through attribute yields two aggregates over its raw variable. STR
            // turns IRIs and typed literals into plain strings before they are joined.
            inner.add(String.format("(SAMPLE(%s) AS %s)", raw, sampleVariable(p)));
            inner.add(String.format(
                    "(GROUP_CONCAT(DISTINCT STR(%s);separator=\", \") AS %s)",
                    raw, aggregatedVariable(p)
            ));
        }

        // Ensure we always group by (and project) the resource IRI and predecessor count if present.
        inner.add(variableName(DossierProperty.OBJECT_ID));

        // In a grouped SELECT, any projection that is not an aggregate must also be a GROUP BY
        // key, so this list mirrors groupByClause.
        if (predecessorCountExpression != null) {
            inner.add(variableName(DossierProperty.OBJECT_PREDECESSOR_COUNT));
        }

        return inner;
    }

    private String innerWhereClause() {
        StringBuilder sb = new StringBuilder();

        sb.append("    WHERE {\r\n");
        // The scope pattern is wrapped in its own group. The attribute pattern blocks below then
        // attach to its solutions through resourceExpression.
        sb.append(String.format("      { %s }\r\n", whereClause));

        // one pattern block per non pass-through attribute
        for (DossierProperty p : attributes) {
            if (passThroughAttributes.contains(p)) {
                continue;
            }

            String raw = rawVariable(p);
            String pred = predicateIri(p);

            // The data, list and container property checks are keyed by the predicate IRI string of each
            // attribute.
            sb.append(SparqlBuilder.buildPatternBlock(
                    pred,
                    resourceExpression,
                    raw,
                    isDataProperty.apply(pred),
                    isListProperty.apply(pred),
                    isContainerProperty.apply(pred),
                    true,
                    true
            ));
        }

        // bind the resource expression to the IRI variable
        sb.append(String.format(
                "      BIND(%s AS %s)\r\n",
                resourceExpression,
                variableName(DossierProperty.OBJECT_ID)
        ));

        // Bound under the fixed name so the projections and the GROUP BY can refer to it.
        if (predecessorCountExpression != null) {
            sb.append(String.format(
                    "      BIND(%s AS %s)\r\n",
                    predecessorCountExpression,
                    variableName(DossierProperty.OBJECT_PREDECESSOR_COUNT)
            ));
        }

        sb.append("    }\r\n");
        return sb.toString();
    }

    private String groupByClause() {
        StringBuilder sb = new StringBuilder();
        // Produces one group per distinct combination of resource IRI and, when present,
        // predecessor count.
        sb.append("    GROUP BY ").append(variableName(DossierProperty.OBJECT_ID));
        if (predecessorCountExpression != null) {
            sb.append(" ").append(variableName(DossierProperty.OBJECT_PREDECESSOR_COUNT));
        }
        sb.append(" \r\n");
        return sb.toString();
    }

    private String orderingAggregate(DossierProperty orderBy, @Nullable OrderByDirection direction) {
        if (orderBy == null) {
            return null;
        }

        // Grouping keys are ordered by their variable directly, with no aggregate.
        if (orderableAttributes.contains(orderBy)) {
            return variableName(orderBy);
        }

        // Other requested attributes are ordered by an aggregate of their raw values. Ascending
        // order, which is also used when no direction is given, takes MIN and descending takes
        // MAX, e.g. MIN(?name_Raw). A property that is neither orderable nor requested gets null.
        if (attributes.contains(orderBy)) {
            OrderByDirection dir = direction == null ? OrderByDirection.ASCENDING : direction;
            String function = dir.equals(OrderByDirection.ASCENDING) ? "MIN" : "MAX";
            return String.format("%s(%s)\r\n", function, rawVariable(orderBy));
        }

        return null;
    }

    /**
     * The same string serves as the pattern predicate and as the key for the property checks.
     */
    private static String predicateIri(DossierProperty property) {
        return property.asModel().getIdentifier().toString();
    }
}
