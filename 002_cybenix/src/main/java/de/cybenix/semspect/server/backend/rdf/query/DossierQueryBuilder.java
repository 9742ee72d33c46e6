/*
 * Builds the SPARQL select query that lists the connections of one link between two query nodes as
 * dossier rows, with one column per requested dossier property. The constructor fixes the left,
 * right and path variables, and init gives each property a column variable. Suffixed variants of
 * that variable (_Optional, _OptionalForStatement, _NotAggregated, ForCaptionFilter) carry a value
 * through each stage. buildQuery joins two parts: buildWhereClause, which matches both nodes, the
 * linking triple, its reified statement and the property values, and buildSelectQuery, which
 * groups rows by connection and concatenates the remaining values.
 */
package de.cybenix.semspect.server.backend.rdf.query;

import de.cybenix.semspect.server.backend.rdf.dossier.DossierRepositoryUtils;
import de.cybenix.semspect.server.core.service.dossier.category.CategoryService;
import de.cybenix.semspect.server.core.service.dossier.presentation.DossierPresenter;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.Relation;
import de.cybenix.semspect.server.core.model.query.Link;
import de.cybenix.semspect.server.core.model.query.QueryRef;
import de.cybenix.semspect.server.core.model.dossier.OrderByDirection;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.DefinitionLevel;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.jena.query.QueryFactory;
import org.eclipse.collections.impl.set.mutable.UnifiedSet;

public class DossierQueryBuilder {
    private final CategoryService config;
    private final DossierPresenter presenter;
    private final Link link;
    private final QueryRef leftNode;
    private final QueryRef rightNode;
    private final String leftVariable;
    private final String rightVariable;
    private final String pathVariable;
    /**
     * Maps the property definitions to variable names.
     */
    private final Map<DefinitionLevel, String> propertyVariables = new HashMap<>();
    /**
     * Requested columns in output order; the select clause, the statement lookups and the caption
     * bindings all iterate this list.
     */
    private final List<DefinitionLevel> dossierProperties;
    /**
     * Fixed connection columns that come from the matched nodes and the linking triple rather than
     * from statement properties, so the per-property loops skip them.
     */
    private static final Set<DefinitionLevel> allPropertyIds =
            Set.of(ConnectionDossierPropertyId.RIGHT_RESOURCE_IRI, ConnectionDossierPropertyId.LEFT_RESOURCE_IRI,
                    ConnectionDossierPropertyId.LEFT_RESOURCE_CAPTION, ConnectionDossierPropertyId.RIGHT_RESOURCE_CAPTION,
                    ConnectionDossierPropertyId.LINKING_PROPERTY);
    /**
     * The three group-by keys; the select clause emits them as plain variables and wraps every
     * other column, captions included, in group_concat.
     */
    private static final Set<DefinitionLevel> nonCaptionPropertyIds =
            Set.of(ConnectionDossierPropertyId.RIGHT_RESOURCE_IRI, ConnectionDossierPropertyId.LEFT_RESOURCE_IRI,
                    ConnectionDossierPropertyId.LINKING_PROPERTY);

    public DossierQueryBuilder(CategoryService config, DossierPresenter presenter, Link link, List<DefinitionLevel> dossierProperties) {
        this.config = config;
        this.presenter = presenter;
        this.link = link;
        this.leftNode = link.getLeft();
        this.rightNode = link.getRight();
        // With an empty prefix a ConceptRef of group 3 becomes ?group3 and an ObjectRef becomes
        // ?object; a right group 3 and a left object give the path variable ?path_group3_object.
        this.leftVariable = SparqlHelper.variableName("", leftNode);
        this.rightVariable = SparqlHelper.variableName("", rightNode);
        this.pathVariable = SparqlHelper.pathVariable(link);
        this.dossierProperties = dossierProperties;

        // init reads dossierProperties, so it must run after every field above is assigned.
        init();
    }

    private void init() {
        propertyVariables.put(ConnectionDossierPropertyId.RIGHT_RESOURCE_IRI, "?rightResourceIRI");
        propertyVariables.put(ConnectionDossierPropertyId.LEFT_RESOURCE_IRI, "?leftResourceIRI");
        propertyVariables.put(ConnectionDossierPropertyId.LEFT_RESOURCE_CAPTION, "?leftResourceCaption");
        propertyVariables.put(ConnectionDossierPropertyId.RIGHT_RESOURCE_CAPTION, "?rightResourceCaption");
        propertyVariables.put(ConnectionDossierPropertyId.LINKING_PROPERTY, "?linkingProperty");

        Set<String> vars = new UnifiedSet<>();
        for (DefinitionLevel property : dossierProperties) {
            if (allPropertyIds.contains(property.getDefinition()))
                continue;

            // Other columns are named after the presenter's sanitized label; a label such as
            // "Created on" gives ?Created_on.
            String variable = "?" + SparqlHelper.propertyVariable(presenter, property);
            int dup = 1;
            // Suffixes accumulate on clashes: if ?Name is taken the next becomes ?Name_1, and if
            // that is taken too, ?Name_1_2, so each column keeps a distinct variable.
            while (vars.contains(variable)) {
                variable = variable + "_" + dup;
                dup++;
            }
            vars.add(variable);
            propertyVariables.put(property, variable);
        }
    }

    public String buildQuery(@Nullable Long limit, @Nullable Long offset,
                             @Nullable OrderByDirection direction, @Nullable PropertyDefinition orderBy) {
        var orderProperty = orderBy == null ? null : orderBy.getLevel();
        return buildSelectQuery(buildWhereClause(), dossierProperties, limit, offset, direction, orderProperty);
    }

    public String buildSelectQuery(final String whereClause,
                                   List<DefinitionLevel> dossierProperties,
                                   @Nullable Long limit, @Nullable Long offset, @Nullable OrderByDirection direction,
                                   DefinitionLevel orderBy) {
        StringBuilder query = new StringBuilder();
        
        // Without columns the query returns only distinct statement paths; with columns the
        // grouping below merges duplicate rows instead.
        if (dossierProperties.isEmpty())
            query.append(String.format("select distinct %s ", pathVariable));
        else
            query.append("select ");
        
        for (DefinitionLevel property : dossierProperties) {
            if (nonCaptionPropertyIds.contains(property)) {
                query.append(String.format("%s ", propertyVariables.get(property)));
            } else {
                query.append(groupConcatSelect(property));
            }
        }
        query.append("where { \r\n");
        
        query.append(String.format("{ %s }", whereClause));
        query.append("}\r\n");
        
        // Grouping by left IRI, linking property and right IRI gives one row per connection, so
        // every other selected column has to be an aggregate, which groupConcatSelect supplies.
        if (!dossierProperties.isEmpty())
            query.append(String.format("group by %s %s %s \r\n",
                propertyVariables.get(ConnectionDossierPropertyId.LEFT_RESOURCE_IRI),
                propertyVariables.get(ConnectionDossierPropertyId.LINKING_PROPERTY),
                propertyVariables.get(ConnectionDossierPropertyId.RIGHT_RESOURCE_IRI)));
        
        String orderProperty = null;
        if (orderBy != null) {
            // For aggregated columns the sort key is the MIN of the ungrouped values when
            // ascending and the MAX when descending, with ascending as the default; a descending
            // sort on ?Name becomes desc(MAX(?Name_NotAggregated)).
            if (!nonCaptionPropertyIds.contains(orderBy)) {
                direction = direction == null ? OrderByDirection.ASCENDING : direction;
                var groupFunc = direction.equals(OrderByDirection.ASCENDING) ? "MIN" : "MAX";
                orderProperty = String.format("%s(%s)\r\n", groupFunc, notAggregatedVariable(orderBy));
            } else {
                orderProperty = variableOf(orderBy);
            }
        }
        query.append(SparqlHelper.solutionModifiers(limit, offset, direction, orderProperty));

        // Jena parses the assembled text and serializes it again, so a syntax error in any
        // generated fragment surfaces here as a parse exception, and the caller receives Jena's
        // formatted query.
        return QueryFactory.create(query.toString()).toString();
    }

    protected String buildWhereClause() {
        StringBuilder query = new StringBuilder();

        // A TOP relation matches any predicate through the variable ?p; otherwise the relation's
        // IRI is a constant predicate.
        boolean isTopProperty = link.getEdge().getRelation().equals(Relation.TOP);
        String linkingProperty = isTopProperty ? "?p" : link.getEdge().getRelation().getIri();
        // Each node contributes its own pattern, binding the left and right variables that the
        // linking triple then joins.
        query.append(String.format("{ %s }%n", nodeVariable(leftNode)));
        query.append(String.format("{ %s }%n", nodeVariable(rightNode)));

        Direction direction = link.getDirection();
        query.append(SparqlHelper.triplePattern(leftVariable, linkingProperty, rightVariable, direction));

        // Optional reified statement with its property values
        query.append("OPTIONAL {");
        // Reification and property lookups share one OPTIONAL, so connections without a reified
        // statement still produce rows.
        query.append(buildOptionalTriples(linkingProperty, direction));
        query.append("}");

        // Runs after the OPTIONAL: when it did not match, the _OptionalForStatement variables are
        // unbound, and the coalesce here still gives every property column an empty string.
        query.append(buildBindings());

        // Copy query variables to binding variables
        query.append(String.format("BIND(%s AS %s)\r\n",
                rightVariable, propertyVariables.get(ConnectionDossierPropertyId.RIGHT_RESOURCE_IRI)));
        query.append(String.format("BIND(%s AS %s)\r\n",
                leftVariable, propertyVariables.get(ConnectionDossierPropertyId.LEFT_RESOURCE_IRI)));
        // Under TOP the column shows a fixed placeholder IRI instead of each matched ?p, so all
        // predicates between the same two resources fall into one group.
        if (isTopProperty)
            query.append(String.format("BIND(<%s> AS %s)\r\n",
                    "http://www.vocab.example/topProperty", propertyVariables.get(ConnectionDossierPropertyId.LINKING_PROPERTY)));
        else
            query.append(String.format("BIND(<%s> AS %s)\r\n",
                    linkingProperty, propertyVariables.get(ConnectionDossierPropertyId.LINKING_PROPERTY)));

        // Caption columns read labels from the left or right resource IRI into the _Optional and
        // _NotAggregated variables that the select clause aggregates.
        query.append(buildOptionalBindings(
                Set.of(ConnectionDossierPropertyId.LEFT_RESOURCE_CAPTION, ConnectionDossierPropertyId.RIGHT_RESOURCE_CAPTION),
                this::optionalVariable,
                this::notAggregatedVariable
        ));
        
        Set<ConnectionDossierPropertyId> filterRequiredRightCaption = Set.of(ConnectionDossierPropertyId.RIGHT_RESOURCE_CAPTION);
        // Caption filters bind their own ForCaptionFilter copies of the caption values and test
        // those, leaving the displayed captions untouched; the block is added only when the link's
        // filter produces text for that side.
        String queryRightCaption = buildCaptionFilters(filterRequiredRightCaption);
        if (!queryRightCaption.isEmpty()) {
            query.append(buildOptionalBindings(
                    filterRequiredRightCaption,
                    this::optionalCaptionFilter,
                    this::notAggregatedCaptionFilter
            ));
            query.append(queryRightCaption);
        }
        
        Set<ConnectionDossierPropertyId> filterRequiredLeftCaption = Set.of(ConnectionDossierPropertyId.LEFT_RESOURCE_CAPTION);
        String queryLeftCaption = buildCaptionFilters(filterRequiredLeftCaption);
        if (!queryLeftCaption.isEmpty()) {
            query.append(buildOptionalBindings(
                    filterRequiredLeftCaption,
                    this::optionalCaptionFilter,
                    this::notAggregatedCaptionFilter
            ));
            query.append(queryLeftCaption);
        }

        return query.toString();
    }

    /**
     * For ?leftResourceCaption this gives ?leftResourceCaption_NotAggregatedForCaptionFilter, one
     * of the names passed to ConnectionPropertyFilter.
     */
    private String notAggregatedCaptionFilter(DefinitionLevel defLevel) {
        return notAggregatedVariable(defLevel) + "ForCaptionFilter";
    }

    private String optionalCaptionFilter(DefinitionLevel defLevel) {
        return optionalVariable(defLevel) + "ForCaptionFilter";
    }

    /**
     * Emits a lookup for each requested column whose definition is in the given set, reading from
     * the left or right resource IRI; anything other than the two captions is passed over. The two
     * functions supply the variable names, so the same code serves both display columns and filter
     * copies. A DossierDefinition target yields a UNION of alternative predicates; any other
     * target yields a single optional lookup.
     */
    private String buildOptionalBindings(Set<ConnectionDossierPropertyId> propertiesForOptionals,
                                         Function<DefinitionLevel, String> optionalVariableFn,
                                         Function<DefinitionLevel, String> notAggregatedVariableFn) {
        StringBuilder query = new StringBuilder();
        for (DefinitionLevel property : dossierProperties) {
            if (!propertiesForOptionals.contains(property.getDefinition()))
                continue;

            String subject = null;
            if (property.equals(ConnectionDossierPropertyId.LEFT_RESOURCE_CAPTION)) {
                subject = propertyVariables.get(ConnectionDossierPropertyId.LEFT_RESOURCE_IRI);
            } else if (property.equals(ConnectionDossierPropertyId.RIGHT_RESOURCE_CAPTION)) {
                subject = propertyVariables.get(ConnectionDossierPropertyId.RIGHT_RESOURCE_IRI);
            } else {
                continue;
            }

            DefinitionLevel objectDefLevel = ((ConnectionDefinition) property.getDefinition()).getTargetLevel();
            String optionalVariable = optionalVariableFn.apply(property);
            String notAggregatedVariable = notAggregatedVariableFn.apply(property);

            String optionalBinding;
            if (objectDefLevel instanceof DossierDefinition) {
                optionalBinding = buildUnionBlock(subject, optionalVariable, notAggregatedVariable, property);
            } else {
                optionalBinding = buildOptionalBinding(subject, optionalVariable, notAggregatedVariable, property);
            }
            query.append(optionalBinding);
        }
        return query.toString();
    }

    /**
     * Each level of the target dossier definition is resolved to a predicate IRI, and a level with
     * no IRI throws NoSuchElementException. With predicates A and B the output is { optional { s
     * <A> v } } UNION { optional { s <B> v } } followed by bind(coalesce(v, s) as n), so a
     * resource with neither value shows its own IRI.
     */
    protected String buildUnionBlock(String subject, String optionalVariable, String notAggregatedVariable, DefinitionLevel property) {
        List<String> propertyIRIs = ((DossierDefinition)((ConnectionDefinition) property.getDefinition()).getTargetLevel()).getLevels().stream()
                .map(e -> DossierRepositoryUtils.resolveIri(e, true, presenter))
                .map(Optional::orElseThrow)
                .collect(Collectors.toList());

        List<String> unionPatterns = new ArrayList<>();

        for (String propertyIRI : propertyIRIs) {
            String optionalPattern = "optional {\r\n %s <%s> %s .\r\n } \r\n";
            // The individual IRI is no real property; an unmatched pattern lets coalesce fall back to the subject.
            if (!propertyIRI.equals("http://www.vocab.example/individualIRI"))
                unionPatterns.add(String.format(optionalPattern, subject, propertyIRI, optionalVariable));
            else
                unionPatterns.add(String.format(optionalPattern, subject, "http://www.vocab.example/non-existing-property", optionalVariable));
        }

        String optionalPattern = String.format("{\n %s \n}", String.join("}\n UNION \n{ ", unionPatterns));
        String bindingPattern = String.format("bind(coalesce(%s, %s) as %s) \r\n",
                optionalVariable, subject, notAggregatedVariable);
        return optionalPattern + bindingPattern;
    }

    /**
     * A single target predicate gives an optional triple whose missing value is coalesced to an
     * empty string; for the individual IRI no triple is matched and the subject IRI itself becomes
     * the value.
     */
    protected String buildOptionalBinding(String subject, String optionalVariable, String notAggregatedVariable, DefinitionLevel property) {
        var propertyIRI = DossierRepositoryUtils.resolveIri(((ConnectionDefinition) property.getDefinition()).getTargetLevel(), true, presenter).orElseThrow();

        if (!propertyIRI.equals("http://www.vocab.example/individualIRI")) {
            String optionalPattern = String.format("optional {\r\n %s <%s> %s .\r\n }\n", subject, propertyIRI, optionalVariable);
            String bindingPattern = String.format("bind(coalesce(%s, \"\") as %s) \r\n", optionalVariable, notAggregatedVariable);
            return optionalPattern + bindingPattern;
        } else {
            String bindingPattern = String.format("bind(%s as %s) \r\n", subject, notAggregatedVariable);
            return bindingPattern;
        }
    }

    private String buildCaptionFilters(Set<ConnectionDossierPropertyId> propertyIds) {
        // The ForCaptionFilter names for both sides are passed, matching the variables that
        // buildOptionalBindings binds in buildWhereClause before the returned filter text.
        return new ConnectionPropertyFilter(propertyIds, presenter,
                notAggregatedCaptionFilter(ConnectionDossierPropertyId.LEFT_RESOURCE_CAPTION),
                notAggregatedCaptionFilter(ConnectionDossierPropertyId.RIGHT_RESOURCE_CAPTION)).buildFilter(link.getFilter());
    }

    /**
     * Reification patterns of the path statement followed by OPTIONAL clauses for the property values.
     */
    protected String buildOptionalTriples(String linkingProperty, Direction direction) {
        StringBuilder query = new StringBuilder();
        query.append(SparqlHelper.reificationPatterns(pathVariable, leftVariable, linkingProperty, rightVariable, direction));

        for (DefinitionLevel property : dossierProperties) {
            if (allPropertyIds.contains(property))
                continue;

            String propertyIri = predicateIri(property);
            String optionalVariable = optionalVariable(property);
            String optionalStatementVariable = optionalStatementVariable(property);

            // Each property value hangs off the statement node: the optional triple reads it into
            // ?Name_Optional, and the coalesce turns a missing value into an empty string in
            // ?Name_OptionalForStatement.
            query.append("optional {\r\n" + String.format("%s <%s> %s .\r\n", pathVariable, propertyIri, optionalVariable) +
                    "}\r\n" + String.format("bind(coalesce(%s, \"\") as %s) \r\n", optionalVariable, optionalStatementVariable));
        }
        return query.toString();
    }

    private String buildBindings() {
        StringBuilder query = new StringBuilder();
        for (DefinitionLevel property : dossierProperties) {
            if (allPropertyIds.contains(property))
                continue;

            String optionalStatementVariable = optionalStatementVariable(property);
            String notAggregatedVariable = notAggregatedVariable(property);

            query.append(String.format("bind(coalesce(%s, \"\") as %s) \r\n", optionalStatementVariable, notAggregatedVariable));
        }
        return query.toString();
    }

    /**
     * All variants derive from the propertyVariables entry; for ?Name they are ?Name_Optional,
     * ?Name_NotAggregated and ?Name_OptionalForStatement.
     */
    private String optionalVariable(DefinitionLevel property) {
        return propertyVariables.get(property) + "_Optional";
    }

    private String variableOf(DefinitionLevel property) {
        return propertyVariables.get(property);
    }

    private String notAggregatedVariable(DefinitionLevel property) {
        return propertyVariables.get(property) + "_NotAggregated";
    }

    private String optionalStatementVariable(DefinitionLevel property) {
        return propertyVariables.get(property) + "_OptionalForStatement";
    }

    private static String predicateIri(DefinitionLevel property) {
        return ((ConnectionDefinition) property).getTargetLevel().getIdentifier().toString();
    }

    /**
     * For ?Name this gives (group_concat(DISTINCT STR(?Name_NotAggregated);separator=", ") as
     * ?Name), so values a, b, a on one connection become a and b joined by a comma, in an order
     * SPARQL leaves unspecified.
     */
    protected String groupConcatSelect(DefinitionLevel element) {
        return String.format("(group_concat(DISTINCT STR(%s);separator=\", \") as %s) ",
                notAggregatedVariable(element),
                variableOf(element));
    }

    /**
     * Returns SPARQL pattern text for the whole node rather than a variable name; buildWhereClause
     * wraps it in braces.
     */
    private String nodeVariable(final QueryRef node) {
        SparqlQueryBuilder sparqlBuilder =
                new SparqlQueryBuilder(config, presenter, node, false, "");
        return sparqlBuilder.toSparql();
    }

}
