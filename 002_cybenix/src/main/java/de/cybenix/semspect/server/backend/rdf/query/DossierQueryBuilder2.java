/*
 * Builds SPARQL select text with one row per resource and one column per requested definition
 * level. createQuery takes a graph pattern, a resource expression and an optional predecessor
 * count expression from SparqlQueryBuilder and stores them in fields. buildQuery then reads those
 * fields, so it relies on createQuery having run first. Each aggregated level gets an optional
 * triple on its property, and its values are joined with group_concat after grouping by resource.
 * Variable names are fixed once in the constructor.
 */
package de.cybenix.semspect.server.backend.rdf.query;

import de.cybenix.semspect.server.core.service.dossier.query.CategoryService;
import de.cybenix.semspect.server.core.service.dossier.presentation.DossierPresenter;
import de.cybenix.semspect.server.core.model.query.QueryRef;
import de.cybenix.semspect.server.core.model.dossier.OrderByDirection;
import de.cybenix.semspect.server.core.model.dossier.definition.DefinitionLevel;
import de.cybenix.semspect.server.core.model.dossier.definition.SortDefinition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.apache.jena.query.Query;
import org.apache.jena.query.QueryFactory;
import org.eclipse.collections.impl.set.mutable.UnifiedSet;

public class DossierQueryBuilder2 {

    private final QueryRef dossierContext;
    private final CategoryService queryContext;
    private final DossierPresenter propertyNamer;
    /**
     * These three are set by createQuery and read by buildQuery, and stay null until createQuery
     * runs.
     */
    private String patternClause;
    private String resourceExpr;
    private String predecessorCountExpr;
    /**
     * Maps each level to its SPARQL variable name, leading question mark included; filled once by
     * init.
     */
    private final Map<DefinitionLevel, String> variableNames = new HashMap<>();
    /**
     * These levels get fixed variable names instead of names derived from their property.
     */
    private final static Set<DefinitionLevel> fixedVariableDefinitions = Set.of(DefinitionLevel.RESOURCE_IRI, DefinitionLevel.RESOURCE_CAPTION, DefinitionLevel.PREDECESSOR_COUNT);
    /**
     * These levels are selected, grouped and sorted by their plain variable; every other level
     * gets an optional triple and a group_concat column.
     */
    private final static Set<DefinitionLevel> noAggregationDefinitions = Set.of(DefinitionLevel.RESOURCE_IRI, DefinitionLevel.PREDECESSOR_COUNT);
    private final List<DefinitionLevel> definitions;

    public DossierQueryBuilder2(final CategoryService query, final QueryRef dossierContext, final DossierPresenter propertyNamer, final List<DefinitionLevel> definitions) {
        queryContext = query;
        this.dossierContext = dossierContext;
        this.propertyNamer = propertyNamer;
        this.definitions = definitions;
        init();
    }

    /**
     * Derived names are made unique by suffixing. If ?label is taken, the next becomes ?label_1,
     * and a third becomes ?label_1_2, because each suffix is appended to the name already
     * suffixed.
     */
    private void init() {
        variableNames.put(DefinitionLevel.RESOURCE_IRI, "?resourceIRI");
        variableNames.put(DefinitionLevel.RESOURCE_CAPTION, "?resourceCaption");
        variableNames.put(DefinitionLevel.PREDECESSOR_COUNT, "?predecessorCount");
        UnifiedSet<String> usedVariableNames = new UnifiedSet<>();
        for (DefinitionLevel d : this.definitions) {
            if(fixedVariableDefinitions.contains(d)) continue;
            String name = "?" + SparqlHelper.variableName(propertyNamer, d);
            int i = 1;
            while (usedVariableNames.contains(name)) {
                name += "_" + i;
                i++;
            }
            usedVariableNames.add(name);
            variableNames.put(d, name);
        }
    }

    /**
     * A null sort definition passes no sort level on, so the query gets no order key.
     */
    public String createQuery(@Nullable Long limit,
                              @Nullable Long offset,
                              @Nullable OrderByDirection orderByDirection,
                              SortDefinition definitionLevel) {
        SparqlQueryBuilder builder = new SparqlQueryBuilder(queryContext, propertyNamer, dossierContext, true, "");
        patternClause = builder.toSparql();
        resourceExpr = builder.getSelectVariable();
        // Null means the pattern has no predecessor count. It is then not bound, and grouped only when selected.
        predecessorCountExpr = builder.getPredecessorCountVariable().orElse(null);
        DefinitionLevel definitionLevel1 = definitionLevel == null ? null : definitionLevel.getDefinitionLevel();
        return buildQuery(limit, offset, orderByDirection, definitionLevel1);
    }

    /**
     * _Optional holds the raw optional match and _NotAggregated its coalesced per-row value, both
     * before grouping.
     */
    private String optionalVariableOf(DefinitionLevel definitionLevel) {
        return variableNames.get(definitionLevel) + "_Optional";
    }

    private String variableOf(DefinitionLevel definitionLevel) {
        return variableNames.get(definitionLevel);
    }

    private String notAggregatedVariableOf(DefinitionLevel definitionLevel) {
        return variableNames.get(definitionLevel) + "_NotAggregated";
    }

    public String buildQuery(@Nullable Long limit,
                             @Nullable Long offset,
                             @Nullable OrderByDirection orderByDirection,
                             DefinitionLevel definitionLevel) {
        StringBuilder queryBuilder = new StringBuilder();
        // With no definitions, the select list is only the distinct resource variable; otherwise
        // the loop below supplies every column.
        if (definitions.isEmpty()) {
            queryBuilder.append(String.format("select distinct %s ", variableOf(DefinitionLevel.RESOURCE_IRI)));
        } else {
            queryBuilder.append("select ");
        }
        // For example, [RESOURCE_IRI, a label level] yields "select ?resourceIRI
        // (group_concat(...) as ?label)".
        for (DefinitionLevel d : definitions) {
            if(noAggregationDefinitions.contains(d)) {
                queryBuilder.append(variableOf(d));
            } else {
                queryBuilder.append(aggregateSelectItem(d));
            }
            queryBuilder.append(" ");
        }
        queryBuilder.append("\r\n");
        queryBuilder.append("where { \r\n");
        queryBuilder.append(buildWhereClause(patternClause));
        // Binding the builder's expression to ?resourceIRI gives the group key a fixed name
        // whatever variable the pattern uses.
        queryBuilder.append(String.format("BIND(%s AS %s)\r\n", resourceExpr, variableOf(DefinitionLevel.RESOURCE_IRI)));
        if (predecessorCountExpr != null) {
            queryBuilder.append(String.format("BIND(%s AS %s)\r\n", predecessorCountExpr, variableOf(DefinitionLevel.PREDECESSOR_COUNT)));
        }
        queryBuilder.append("}\r\n");
        // Grouping by resource folds the several optional matches of one resource into one row for
        // group_concat.
        queryBuilder.append(String.format("group by %s ", variableOf(DefinitionLevel.RESOURCE_IRI)));
        // The predecessor count is a group key when bound or selected, because SPARQL allows a
        // plain selected variable only if it is grouped.
        if (predecessorCountExpr != null || definitions.contains(DefinitionLevel.PREDECESSOR_COUNT)) {
            queryBuilder.append(variableOf(DefinitionLevel.PREDECESSOR_COUNT)).append(" ");
        }
        queryBuilder.append(" \r\n");
        String orderBy = null;
        if (definitionLevel != null) {
            // Aggregated columns sort on MIN of their per-row values when ascending and MAX when
            // descending, and a null direction defaults to ascending here.
            if (noAggregationDefinitions.contains(definitionLevel)) {
                orderBy = variableOf(definitionLevel);
            } else {
                orderByDirection = orderByDirection == null ? OrderByDirection.ASCENDING : orderByDirection;
                String order = "";
                if (orderByDirection.equals(OrderByDirection.ASCENDING)) {
                    order = "MIN";
                } else {
                    order = "MAX";
                }
                orderBy = String.format("%s(%s)\r\n", order, notAggregatedVariableOf(definitionLevel));
            }
        }
        queryBuilder.append(SparqlHelper.solutionModifiers(limit, offset, orderByDirection, orderBy));
        // Parsing with Jena and printing the parsed query rejects syntax errors here and returns
        // Jena's own formatting of the text.
        Query query1 = QueryFactory.create(queryBuilder.toString());
        return query1.toString();
    }

    private String buildWhereClause(String patternClause) {
        StringBuilder clauseBuilder = new StringBuilder();
        clauseBuilder.append(String.format("{ %s }", patternClause));
        for (DefinitionLevel d : definitions) {
            if (noAggregationDefinitions.contains(d)) {
                continue;
            }
            String optionalVariable = optionalVariableOf(d);
            String notAggregatedVariable = notAggregatedVariableOf(d);
            // For property p and variable ?label this emits optional { ?res <p> ?label_Optional .
            // } and binds coalesce to "" as ?label_NotAggregated, so a resource with no value
            // still yields a row.
            clauseBuilder.append("optional {\r\n" + String.format("%s <%s> %s .\r\n", resourceExpr, predicateIri(d), optionalVariable) + "}\r\n" +
                String.format("bind(coalesce(%s, \"\") as %s) \r\n", optionalVariable, notAggregatedVariable));
        }
        return clauseBuilder.toString();
    }

    private static String predicateIri(DefinitionLevel definitionLevel) {
        return definitionLevel.getProperty().getIri().toString();
    }

    protected String aggregateSelectItem(DefinitionLevel definitionLevel) {
        // Distinct string forms are joined with ", ", so values a and b give "a, b".
        return String.format("(group_concat(DISTINCT STR(%s);separator=\", \") as %s) ", notAggregatedVariableOf(definitionLevel), variableOf(definitionLevel));
    }

}
