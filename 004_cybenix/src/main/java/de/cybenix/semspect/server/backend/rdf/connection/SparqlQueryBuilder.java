/*
 * Turns a graph node into SPARQL text: either a filtered class node, with property filters,
 * fetched objects and outgoing relations, or a link to a single resource. toSparql dispatches on
 * the node kind. For filtered nodes, buildQuery concatenates the class pattern, the property
 * filters, a VALUES clause and one binding per relation. It then wraps that WHERE body as a plain
 * or a grouped SELECT. Relation targets and category concepts are rendered by fresh builders and
 * embedded as nested patterns. Building sets predecessorVar, selectVar and blankNodeVar as side
 * effects, so their getters carry values only after toSparql has run.
 */
package de.cybenix.semspect.server.backend.rdf.connection;

import de.cybenix.semspect.server.backend.rdf.error.BlankNodeSelectionException;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.CategoryDefinition;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.TopConcept;
import de.cybenix.semspect.server.core.model.selection.AtomCollection;
import de.cybenix.semspect.server.core.model.selection.Conjunction;
import de.cybenix.semspect.server.core.model.selection.Selection;
import de.cybenix.semspect.server.core.model.selection.SelectionCollection;
import de.cybenix.semspect.server.core.model.fetch.FetchStrategy;
import de.cybenix.semspect.server.core.model.graph.Edge;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.graph.Link;
import de.cybenix.semspect.server.core.model.graph.Node2;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyValueFilter;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.jena.query.QueryFactory;
import org.apache.jena.query.QueryParseException;
import org.eclipse.rdf4j.model.vocabulary.OWL;
import org.eclipse.rdf4j.model.vocabulary.RDFS;
import org.jetbrains.annotations.NotNull;
import org.tinylog.Logger;

public class SparqlQueryBuilder {

    private final CategoryLabeler categoryLabeler;
    private final DossierPropertyStore propertyStore;
    private final Node2 node;
    private final String subjectVar;
    /**
     * Holds the child variable of the last forward relation bound in buildBinding. It stays null
     * when no relation is forward, and then no predecessor count is emitted and
     * getPredecessorCountVar stays empty.
     */
    private String predecessorVar;

    private static final String PREDECESSOR_COUNT_SUFFIX = "_predecessor_count";

    private final String variablePrefix;
    private final boolean countPredecessors;
    private final boolean grouped;
    /**
     * Not final because buildNestedQuery copies it onto nested builders after construction; the
     * explicit-subject constructor leaves it false.
     */
    private boolean inferSubclasses;
    /**
     * These property classifiers are handed unchanged to SparqlBuilder and to every child and
     * nested builder.
     */
    private final Function<String, Boolean> isDataProperty;
    private final Function<String, Boolean> isFunctionalProperty;
    private final Function<String, Boolean> isListProperty;
    private final Function<String, Boolean> isContainerProperty;
    /**
     * Holds the path variable of the last relation that had a property filter or was bound in
     * grouped mode; it is selected in grouped queries.
     */
    private String blankNodeVar;
    /**
     * Holds the path-direction variable of the last relation processed, used in grouped SELECT
     * lines and bound triple patterns.
     */
    private String selectVar;

    /**
     * Derives the subject variable from the prefix and the node, so any builder given the same
     * prefix and node produces the same variable name.
     */
    public SparqlQueryBuilder(CategoryLabeler categoryLabeler, DossierPropertyStore propertyStore, Node2 node,
                              boolean countPredecessors, boolean grouped, String variablePrefix, boolean inferSubclasses, Function<String, Boolean> isDataProperty, Function<String, Boolean> isFunctionalProperty,
                              Function<String, Boolean> isListProperty, Function<String, Boolean> isContainerProperty) {
        this.categoryLabeler = categoryLabeler;
        this.propertyStore = propertyStore;
        this.node = node;
        this.inferSubclasses = inferSubclasses;
        this.isDataProperty = isDataProperty;
        this.isFunctionalProperty = isFunctionalProperty;
        this.isListProperty = isListProperty;
        this.isContainerProperty = isContainerProperty;
        subjectVar = SparqlBuilder.variableName(variablePrefix, node);
        this.grouped = grouped;
        this.countPredecessors = countPredecessors;
        this.variablePrefix = variablePrefix;
    }

    /**
     * Takes the subject variable explicitly so a nested category pattern constrains the same
     * resource as its enclosing query; inferSubclasses stays false unless the caller sets it.
     */
    public SparqlQueryBuilder(CategoryLabeler categoryLabeler, DossierPropertyStore propertyStore, Node2 node,
                              boolean countPredecessors, boolean grouped, String subjectVar, String variablePrefix, Function<String, Boolean> isDataProperty, Function<String, Boolean> isFunctionalProperty,
                              Function<String, Boolean> isListProperty, Function<String, Boolean> isContainerProperty) {
        this.categoryLabeler = categoryLabeler;
        this.propertyStore = propertyStore;
        this.node = node;
        this.subjectVar = subjectVar;
        this.countPredecessors = countPredecessors;
        this.variablePrefix = variablePrefix;
        this.isDataProperty = isDataProperty;
        this.isFunctionalProperty = isFunctionalProperty;
        this.isListProperty = isListProperty;
        this.isContainerProperty = isContainerProperty;
        this.grouped = grouped;
    }

    private String getSubjectVar() {
        return subjectVar;
    }

    /**
     * For filtered nodes, Jena parses and reserializes the text, which validates it and normalizes
     * its layout; a parse failure is logged together with the query and rethrown. Links produce
     * only a VALUES fragment, which is not a standalone query, so it is returned unparsed.
     */
    public String toSparql() {
        if (node.isNodeType()) {
            var query = buildQuery((FilteredNode) node);
            try {
                query = QueryFactory.create(query).toString();
                return query;
            } catch (QueryParseException e) {
                Logger.error("Invalid SPARQL: {}\n{}", e.getMessage(), query);
                throw e;
            }
        } else {
            return buildResourceClause((Link) node);
        }
    }

    private String buildResourceClause(Link node) {
        var iri = node.getTargetNode().asString();
        // An identifier starting with an underscore is treated as a blank node, which cannot be
        // written as <iri> in a VALUES clause, so it is rejected.
        if (iri.startsWith("_")) {
            throw new BlankNodeSelectionException(Stream.of(node.getTargetNode()));
        }
        return String.format("VALUES %s { <%s> }\n",
                getSubjectVar(),
                iri);
    }

    protected String buildQuery(FilteredNode node) {
        StringBuilder sb = new StringBuilder();

        // class pattern
        sb.append(buildClassPattern(node.getNodeType()));

        // property filter for this node
        sb.append(SparqlBuilder.buildFilterPattern(getSubjectVar(), node.getPropertyFilter(), propertyStore, isDataProperty, isListProperty, isContainerProperty));

        // object values
        sb.append(buildObjectValues(node.getFetchStrategy()));

        // The counter lives in an AtomicInteger because a lambda cannot update a local int; each
        // relation gets its own index, giving distinct predicate variables ?p0, ?p1 and so on.
        var index = new AtomicInteger(0);
        node.getRelations().forEach((e) -> sb.append(buildBinding(e, index.getAndIncrement())));

        // This must run after the bindings above, because both query shapes read predecessorVar,
        // selectVar and blankNodeVar, which buildBinding has just set.
        var conditions = collectCountFilters(node);
        boolean hasHavingClause = !conditions.isEmpty();
        if (hasHavingClause && grouped) {
            // if we have a having clause and we are grouped, we need to take a different clause structure
            return buildGroupedQuery(sb.toString(), conditions);
        }

        return buildPlainQuery(sb.toString(), conditions, grouped);
    }

    /**
     * The WHERE body appears twice. The inner subselect groups by subject and applies the HAVING
     * count conditions to pick qualifying subjects. The outer copy joins them back with the same
     * body, so the ungrouped predecessor, path and select variables can be returned per row. A
     * missing forward relation makes getPredecessorVar throw.
     */
    private String buildGroupedQuery(String whereClause, List<PropertyValueFilter> conditions) {
        var subjectVariable = getSubjectVar();
        var predecessorVariable = getPredecessorVar().orElseThrow();
        var blankNodeVariable = getBlankNodeVar();
        var selectVariable = getSelectVar();

        var sb = new StringBuilder();
        sb.append("SELECT DISTINCT %s %s %s %s \n"
                .formatted(
                        subjectVariable,
                        predecessorVariable,
                        blankNodeVariable,
                        selectVariable));
        sb.append("WHERE {\n");
        sb.append("  {\n");
        sb.append("    SELECT %s \n".formatted(subjectVariable));
        sb.append("    WHERE {\n");
        sb.append(whereClause);
        sb.append("    }\n");
        sb.append("    GROUP BY %s \n".formatted(subjectVariable));
        sb.append(buildHavingClause(conditions));
        sb.append("  }\n");
        sb.append(whereClause);
        sb.append("}\n");
        return sb.toString();
    }

    /**
     * Each condition becomes COUNT(DISTINCT partner) op literal, and the conditions are joined
     * with &&. For two conditions the clause reads HAVING ( (COUNT(DISTINCT ?v) op1 t1) &&
     * (COUNT(DISTINCT ?v) op2 t2) ). The counted variable is the path partner's, and a node
     * without a path partner makes orElseThrow fail.
     */
    private String buildHavingClause(List<PropertyValueFilter> conditions) {
        if (conditions.isEmpty()) {
            // nothing to do
            return "";
        }
        Node2 pathPartner = SparqlBuilder.findPathPartner(this.node).orElseThrow();
        var partnerVariable = SparqlBuilder.variableName(this.variablePrefix, pathPartner);
        StringBuilder sb = new StringBuilder();
        sb.append("HAVING (\n");
        for (int i = 0; i < conditions.size(); i++) {
            var valueFilter = conditions.get(i);
            var condition = valueFilter.getCondition();
            var opName = SparqlBuilder.toOperatorSymbol(condition.getComparison()).orElseThrow();
            var term = SparqlBuilder.toLiteral(valueFilter.getDefinition(), condition);
            // predecessor count filters are implemented as HAVING clauses
            sb.append(String.format("(COUNT(DISTINCT %s) %s %s)", partnerVariable, opName, term));
            if (i < conditions.size() - 1) {
                sb.append(" && ");
            }
        }
        sb.append(" )\n");
        return sb.toString();
    }

    /**
     * The query takes one of three shapes. Without conditions or counting, it is a DISTINCT select
     * of the subject alone, or, when grouped, of the subject, predecessor, blank-node and select
     * variables. Otherwise only the subject is selected, plus a COUNT of distinct predecessors
     * when counting applies. Grouped callers reach here only without conditions, since buildQuery
     * routes the other case to buildGroupedQuery.
     */
    private String buildPlainQuery(String whereClause, List<PropertyValueFilter> conditions, boolean grouped) {
        var sb = new StringBuilder();

        if (conditions.isEmpty() && !countPredecessors) {
            // no grouping is necessary, we can just select the subject and predecessor variable
            if (grouped) {
                sb.append("SELECT DISTINCT %s %s %s %s\n"
                        .formatted(
                                getSubjectVar(),
                                getPredecessorVar().orElseThrow(),
                                getBlankNodeVar(),
                                selectVar));
            } else {
                sb.append("SELECT DISTINCT %s\n"
                        .formatted(
                                getSubjectVar()));
            }
        } else {
            // we need to apply a GROUP BY and likely COUNT(DISTINCT ...) to aggregate all variables pointing to the subject
            sb.append("SELECT DISTINCT %s \n".formatted(getSubjectVar()));
            // When countPredecessors is set but no forward relation was bound, no count column is
            // produced and the query stays ungrouped unless conditions exist.
            if (predecessorVar != null && countPredecessors) {
                sb.append("(COUNT(DISTINCT %s) AS %s) \n".formatted(
                        predecessorVar,
                        getPredecessorCountVar().orElseThrow()));
            }
        }
        sb.append("WHERE {\n").append(whereClause).append("}\n");
        // GROUP BY is needed whenever an aggregate appears, either the count column or the HAVING
        // conditions; HAVING itself is added only for conditions.
        var groupByPredecessorCount = predecessorVar != null && countPredecessors;
        if (!conditions.isEmpty() || groupByPredecessorCount) {
            sb.append("GROUP BY %s\n".formatted(getSubjectVar()));
            if (!conditions.isEmpty()) {
                sb.append(buildHavingClause(conditions));
            }
        }
        return sb.toString();
    }

    /**
     * Emits the pattern for one relation. It embeds the child's query as a braced subquery and
     * joins subject and child with a triple pattern in the edge's direction. It optionally adds
     * reification and path-filter patterns. Along the way it updates predecessorVar, selectVar and
     * blankNodeVar on this builder.
     */
    protected String buildBinding(Edge e, int count) {
        StringBuilder sb = new StringBuilder();

        String nodeVar = getSubjectVar();
        final Node2 child = e.getTarget();
        // For the top relation no IRI is bound, so the predicate variable stays free and matches
        // any predicate between subject and child.
        boolean unFiltered = e.getRelation().getIdentifier().equals(TopConcept.TOP_RELATION);
        String predVar = "?p" + count;

        if (!unFiltered) {
            String p = e.getRelation().getIdentifier().asString();
            sb.append("BIND(IRI(\"%s\") AS %s)\n".formatted(p, predVar));
        }

        String childVar = SparqlBuilder.variableName(variablePrefix, child);

        // remember the predecessor variable in case it is forward binding
        if (e.isForward()) {
            // Only forward edges set this, and a later forward edge overwrites an earlier one, so
            // with several forward relations the last one is counted.
            predecessorVar = childVar;
        }
        selectVar = SparqlBuilder.pathDirectionVariable(e);

        // recursive call to SPARQL builder for child node
        String subquery = new SparqlQueryBuilder(categoryLabeler, propertyStore, child, false, false,
                variablePrefix,
                inferSubclasses, isDataProperty, isFunctionalProperty, isListProperty, isContainerProperty).toSparql();

        String bindingPattern;
        var direction = e.getDirection();
        if (grouped) {
            bindingPattern = SparqlBuilder.buildBoundTriplePattern(nodeVar, predVar, childVar, getSelectVar(), direction);
        } else {
            bindingPattern = SparqlBuilder.buildTriplePattern(nodeVar, predVar, childVar, direction);
        }

        sb.append(String.format("{ %s }\n", subquery));
        sb.append(String.format(" %s \n", bindingPattern));

        // Reification patterns and path filters are added only when the edge carries a property
        // filter or the query is grouped.
        if (!e.getPropertyFilter().isEmpty() || grouped) {
            // add optional pattern matching existing paths, if this will be filtered or we are in grouping mode
            var pathVar = SparqlBuilder.pathVariable(e);
            var blankNodeVar = SparqlBuilder.reifiedPathVariable(e);
            if (SparqlBuilder.matchesFilter(propertyStore, e.getPropertyFilter()) || grouped) {
                var reificationPattern = SparqlBuilder.buildDirectedUnion(blankNodeVar, nodeVar, predVar, childVar, direction);
                // OPTIONAL looks for a reified statement node for this triple in the edge's
                // direction. The following BIND falls back to a fresh BNODE() when none exists, so
                // the path variable is always bound for each match.
                sb.append(String.format("OPTIONAL { %s }\n", reificationPattern));
                // alias to path variables
                sb.append(String.format("BIND (IF(BOUND(%s), %s, BNODE()) AS %s)\n", blankNodeVar, blankNodeVar, pathVar));
            }
            if (!e.getPropertyFilter().isEmpty()) {
                // Passes predecessorVar as set so far, so for a forward edge the filter refers to
                // this edge's child variable.
                var filterPattern = SparqlBuilder.buildFilterPatternWithPaths(
                        e.getPropertyFilter(),
                        propertyStore,
                        pathVar,
                        predecessorVar,
                        nodeVar,
                        "?literal",
                        "?literal",
                        predVar, isFunctionalProperty, isListProperty, isContainerProperty);
                sb.append(String.format(" %s \n", filterPattern));
            }
            // Records the path variable rather than the raw reified variable, because it is bound
            // even without reification; when several edges qualify, the last one wins.
            this.blankNodeVar = pathVar;
        }

        return sb.toString();
    }

    private List<PropertyValueFilter> collectCountFilters(Node2 node) {
        // Only filtered nodes carry a property filter to scan; links yield no count conditions.
        if (node.isNodeType()) {
            var nodeType = (FilteredNode) node;
            return new PredecessorCountVisitor(propertyStore)
                    .visitRewritten(nodeType.getPropertyFilter());
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Builds object values SPARQL snippet.
     *
     * @param selection selection
     * @return object values clause
     */
    private String buildObjectValues(FetchStrategy selection) {
        StringBuilder sb = new StringBuilder();

        // Collecting into a set drops duplicate identifiers, and the VALUES list then follows the
        // set's iteration order rather than the selection order.
        Set<String> objects = selection.getSemspectObjectSelection().stream().map(Identifier::asString).collect(Collectors.toSet());
        if (objects.stream().anyMatch(s -> s.startsWith("_"))) {
            throw new BlankNodeSelectionException(selection.getSemspectObjectSelection().stream());
        }

        // An empty selection emits no VALUES clause and leaves the subject unrestricted.
        if (!objects.isEmpty()) {
            sb.append(String.format("VALUES %s { ", getSubjectVar()));
            for (String o : objects) {
                sb.append(String.format("<%s> ", o));
            }
            sb.append(" }\n");
        }
        return sb.toString();
    }

    private String buildClassPattern(Selection nodeType) {
        return buildConjunction(nodeType.conjunction())
                + buildMinusClauses(nodeType.exclusion());
    }

    /**
     * Builds conjunction graph pattern, given a conjunction.
     *
     * @param conjunction conjunction
     * @return conjunction graph pattern
     */
    private String buildConjunction(Conjunction conjunction) {
        StringBuilder sb = new StringBuilder();
        for (AtomCollection atoms : conjunction.getConjunction().clauses()) {
            // A clause with one concept is emitted bare, while a clause with several becomes { A }
            // UNION { B } UNION { C }. Successive clauses are concatenated, so the whole pattern
            // acts as an AND of ORs.
            if (atoms.asCollection().size() == 1) {
                sb.append(buildTypeConstraint(atoms.asCollection().iterator().next()));
            } else {
                var it = atoms.asCollection().iterator();
                while (it.hasNext()) {
                    final Concept concept = it.next();
                    sb.append(String.format("{ %s }", buildTypeConstraint(concept)));
                    if (it.hasNext()) sb.append(" UNION ");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Builds MINUS clauses, given the excluded concepts.
     *
     * @param exclusion excluded concepts
     * @return MINUS clauses
     */
    private String buildMinusClauses(SelectionCollection exclusion) {
        StringBuilder sb = new StringBuilder();
        // Each excluded concept gets its own MINUS block, so a subject matching any excluded
        // concept is removed.
        for (Concept term : exclusion.concepts()) {
            sb.append(String.format("MINUS { %s }\n", buildTypeConstraint(term)));
        }
        return sb.toString();
    }

    /**
     * Creates type constraint given a concept.
     *
     * @param concept nodeType concept
     * @return constraint
     */
    private String buildTypeConstraint(Concept concept) {
        // A categorized concept expands to its category definition as a nested query. Otherwise
        // the first concept ID from the labeler is used as the class IRI.
        if (concept.isCategorized()) {
            // nested pattern for the category
            return buildInnerPattern(concept.getCategory());
        } else {
            // class label of the concept
            var label = categoryLabeler.getConceptIds(concept).first().asString();

            // The NoClass marker IRI selects resources without a domain type instead of producing
            // a type triple.
            if (label.equals("http://www.semspect.de/NoClass")) {
                return noClassFilter();
            }

            return buildTypeTriple(label);
        }
    }

    private String buildTypeTriple(String label) {
        var subject = getSubjectVar();
        // The path a/(subClassOf|equivalentClass|^equivalentClass)* walks from any asserted type
        // through zero or more subclass or equivalence steps, so instances of subclasses or
        // equivalent classes also match the label.
        if (inferSubclasses) {
            String relationship = "a/(<%s>|<%s>|^<%s>)*".formatted(RDFS.SUBCLASSOF, OWL.EQUIVALENTCLASS, OWL.EQUIVALENTCLASS);
            return "%s %s <%s> .".formatted(subject, relationship, label);
        } else {
            var trivialType = classTerm(label, subject);
            return "%s a %s .".formatted(subject, trivialType);
        }
    }

    /**
     * rdfs:Resource becomes a fresh variable named after the subject (for a subject ?s,
     * ?s_anyType), so the pattern matches any typed subject instead of requiring an explicit
     * rdfs:Resource triple.
     */
    private String classTerm(String className, String var) {
        return switch (className) {
            case RDFS.NAMESPACE + "Resource" -> var + "_anyType";
            default -> "<" + className + ">";
        };
    }

    /**
     * Builds a new (inner) query.
     *
     * @param category category
     * @return SPARQL graph pattern
     */
    private String buildInnerPattern(Category2 category) {
        CategoryDefinition conceptSelection = categoryLabeler.getCategoryDefinition(category);
        // Reusing subjectVar makes the inner query constrain the very resource of the outer
        // pattern.
        var innerQuery = buildNestedQuery(subjectVar, conceptSelection);
        return "{ %s }".formatted(innerQuery);
    }

    @NotNull
    private String noClassFilter() {
        // matches resources that are neither typed with a domain class nor used as a class or predicate
        var subject = getSubjectVar();
        // The positional %1$s lets one subject variable fill every slot of the template.
        return """
                # Bind to any existing resource (must act as a subject)
                %1$s ?anyProperty ?anyObject .
                
                # Basic sanity checks: Must be an IRI
                FILTER (isIRI(%1$s))
                
                # Exclude System Resources (The resource itself is not from RDF/RDFS/OWL)
                FILTER (!STRSTARTS(STR(%1$s), "http://www.w3.org/1999/02/22-rdf-syntax-ns#"))
                FILTER (!STRSTARTS(STR(%1$s), "http://www.w3.org/2000/01/rdf-schema#"))
                FILTER (!STRSTARTS(STR(%1$s), "http://www.w3.org/2002/07/owl#"))
                
                # Exclude Domain Instances (The resource must NOT have a user-defined type)
                # Logic: If it has a type, and that type is NOT a system type, then it is a domain instance -> exclude it
                FILTER NOT EXISTS {
                    %1$s a ?someType .
                    FILTER (
                      !STRSTARTS(STR(?someType), "http://www.w3.org/1999/02/22-rdf-syntax-ns#") &&
                      !STRSTARTS(STR(?someType), "http://www.w3.org/2000/01/rdf-schema#") &&
                      !STRSTARTS(STR(?someType), "http://www.w3.org/2002/07/owl#")
                    )
                }
                
                # Exclude Meta-Entities (The resource must not be used AS a Class)
                FILTER NOT EXISTS { ?someInstance a %1$s . }
                
                # Exclude Properties (The resource must not be used AS a Predicate)
                FILTER NOT EXISTS { ?someSbj %1$s ?someObj . }
                """.formatted(subject);
    }

    /**
     * The nested prefix combines the definition's node variable name with this prefix, which keeps
     * inner helper variables apart from outer ones while the subject variable is shared. Counting
     * and grouping are off for the nested query.
     */
    private String buildNestedQuery(String var, CategoryDefinition conceptSelection) {
        var nested = new SparqlQueryBuilder(
                categoryLabeler,
                propertyStore,
                conceptSelection.toCategory(),
                false,
                false,
                var,
                SparqlBuilder.nodeVariableName(conceptSelection) + "_" + variablePrefix,
                isDataProperty, isFunctionalProperty, isListProperty, isContainerProperty);
        // The explicit-subject constructor takes no inference flag, so it is copied here before
        // rendering.
        nested.inferSubclasses = inferSubclasses;
        return nested.toSparql();
    }

    public String getSubjectVariable() {
        return subjectVar;
    }

    public Optional<String> getPredecessorVar() {
        return Optional.ofNullable(predecessorVar);
    }

    /**
     * For a subject variable V this gives V_predecessor_count. It is empty while no forward
     * relation has been bound, matching the case where buildPlainQuery emits no count column.
     */
    public Optional<String> getPredecessorCountVar() {
        if (predecessorVar == null)
            return Optional.empty();
        else
            return Optional.of(getSubjectVar() + PREDECESSOR_COUNT_SUFFIX);
    }

    /**
     * Stays empty until buildBinding has handled an edge with a property filter or in grouped
     * mode.
     */
    public Optional<String> getBlankNodeVarOptional() {
        return Optional.ofNullable(blankNodeVar);
    }

    public String getSelectVar() {
        return selectVar;
    }

    private String getBlankNodeVar() {
        return blankNodeVar;
    }
}
