/*
 * Generates SPARQL for a query reference. A node reference becomes a VALUES clause binding one
 * IRI. A concept becomes a SELECT DISTINCT query whose WHERE block stacks category patterns,
 * filters, explicit object values and one block per triple pattern. Pattern targets and defined
 * categories are compiled by fresh builders and inlined as brace-wrapped subqueries, which recurse
 * the same way. The builder is stateful: countVariableName is set while pattern clauses are
 * generated and read later when the SELECT head, GROUP BY and HAVING are assembled, so whereClause
 * must build the WHERE part first.
 */
package de.cybenix.semspect.server.backend.rdf.query;

import de.cybenix.semspect.server.backend.rdf.exception.ReservedIriException;
import de.cybenix.semspect.server.core.services.exploration.category.CategoryService;
import de.cybenix.semspect.server.core.services.exploration.dossier.DossierPresenter;
import de.cybenix.semspect.server.core.model.Category;
import de.cybenix.semspect.server.core.model.CategoryDefinition;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.Relation;
import de.cybenix.semspect.server.core.model.SemspectObject;
import de.cybenix.semspect.server.core.model.expression.CategoryExpression;
import de.cybenix.semspect.server.core.model.expression.CategoryRef;
import de.cybenix.semspect.server.core.model.expression.ConjunctionTerm;
import de.cybenix.semspect.server.core.model.expression.ExclusionClause;
import de.cybenix.semspect.server.core.model.query.NodeRef;
import de.cybenix.semspect.server.core.model.query.QueryRef;
import de.cybenix.semspect.server.core.model.query.TriplePattern;
import de.cybenix.semspect.server.core.model.selection.ObjectSelectionQuery;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.jena.query.QueryFactory;
import org.eclipse.rdf4j.model.Literal;

public class SparqlQueryBuilder {

    private final CategoryService definitionRepository;
    private final DossierPresenter propertyMapping;
    private final QueryRef queryObject;
    private final String selectVariableName;
    /**
     * End variable of the last counted pattern. It stays null until patternClause meets a counted
     * pattern, and it gates the COUNT projection, GROUP BY and HAVING.
     */
    private String countVariableName;
    private static final String predecessorCountSuffix = "_predecessor_count";

    /**
     * Prefix for generated variable names. Nested category subqueries extend it so their inner
     * variables differ from the outer ones.
     */
    private final String variablePrefix;
    private final boolean counting;


    public SparqlQueryBuilder(
            CategoryService definitionRepository,
            DossierPresenter propertyMapping,
            QueryRef queryObject,
            boolean counting,
            String variablePrefix
    ) {
        this.definitionRepository = definitionRepository;
        this.propertyMapping = propertyMapping;
        this.queryObject = queryObject;
        // Same derivation patternClause uses for a pattern's end variable, so a target subquery
        // selects exactly the variable the joining triple binds.
        this.selectVariableName = SparqlHelper.variableName(variablePrefix, queryObject);
        this.counting = counting;
        this.variablePrefix = variablePrefix;
    }

    /**
     * Constructor for subqueries that keep a given select variable.
     *
     * @param definitionRepository the repository to retrieve subqueries from
     * @param propertyMapping      retrieve the mappings for properties and values
     * @param queryObject          the query which contains the definition
     * @param counting             whether the query counts predecessors
     * @param selectVariable       the variable to select
     * @param variablePrefix       the prefix for generated variables
     */
    public SparqlQueryBuilder(
            CategoryService definitionRepository,
            DossierPresenter propertyMapping,
            QueryRef queryObject,
            boolean counting,
            String selectVariable,
            String variablePrefix
    ) {
        this.definitionRepository = definitionRepository;
        this.propertyMapping = propertyMapping;
        this.queryObject = queryObject;
        this.selectVariableName = selectVariable;
        this.counting = counting;
        this.variablePrefix = variablePrefix;
    }

    private String selectVariable() {
        return selectVariableName;
    }

    public String toSparql() {
        if (queryObject.isConcept()) {
            // Jena parses the generated text and prints it back, so a syntax error surfaces here
            // as a parse exception rather than at execution.
            return QueryFactory.create(whereClause((de.cybenix.semspect.server.core.model.query.ConceptRef) queryObject)).toString();
        } else {
            // A node reference yields only a VALUES line, not a full query; patternClause inlines
            // it in braces.
            return valuesClause((NodeRef) queryObject);
        }
    }

    private String valuesClause(NodeRef nodeRef) {
        String iri = nodeRef.getObject().getIri();
        // IRIs starting with an underscore are rejected with ReservedIriException before any text
        // is built.
        if (iri.startsWith("_")) {
            throw new ReservedIriException(Stream.of(nodeRef.getObject()));
        }
        return String.format("VALUES %s { %s }\n", selectVariable(), iriRef(iri));
    }

    // writes an IRI as a SPARQL IRIREF, rejecting characters the grammar does not allow
    private static String iriRef(String iri) {
        for (int i = 0; i < iri.length(); i++) {
            char c = iri.charAt(i);
            // Code points up to 0x20 (control characters and space) and the listed punctuation are
            // refused. For example, an IRI containing a space throws IllegalArgumentException
            // instead of producing broken query text.
            if (c <= 0x20 || "<>\"{}|^`\\".indexOf(c) >= 0) {
                throw new IllegalArgumentException("Invalid IRI: " + iri);
            }
        }
        return "<" + iri + ">";
    }

    /**
     * Builds a SELECT query for the objects matching the given concept.
     *
     * @param conceptRef The query object
     * @return A single SELECT query for selecting objects
     */
    protected String whereClause(de.cybenix.semspect.server.core.model.query.ConceptRef conceptRef) {

        StringBuilder where = new StringBuilder();
        where.append("WHERE {\n");

        where.append(selectionClause(conceptRef.getCategoryExpression()));

        where.append(SparqlHelper.filterClause(selectVariable(), conceptRef.getFilter(), this.propertyMapping));

        // explicitly selected objects
        where.append(this.selectionValues(conceptRef.getObjectSelection()));

        // The counter numbers patterns in order, so open predicates become ?p0, ?p1 and so on and
        // never clash. Generating the patterns here also sets countVariableName, which the SELECT
        // head below depends on.
        AtomicInteger counter = new AtomicInteger(0);
        conceptRef.getPatterns()
                .forEach(triplePattern -> where.append(this.patternClause(triplePattern, counter.getAndIncrement())));
        where.append("}\n");

        StringBuilder query = new StringBuilder();

        // filters on the number of predecessors go into the HAVING clause
        List<de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter> predecessorFilters = findPropertyFilters(conceptRef);

        // The COUNT projection is added only in counting mode with a counted pattern. Its alias is
        // the select variable plus _predecessor_count, so ?x becomes ?x_predecessor_count.
        if (predecessorFilters.isEmpty() && !this.counting) {
            query.append(String.format("SELECT DISTINCT %s\n", selectVariable()));
        } else {
            query.append(String.format("SELECT DISTINCT %s \n", selectVariable()));
            if (countVariableName != null && this.counting) {
                query.append(
                        String.format("(COUNT(DISTINCT %s) AS %s) \n",
                                      countVariableName, this.getPredecessorCountVariable().orElseThrow()));
            }
        }

        query.append(where);

        // Grouping needs a counted pattern. innerQueryObject must find an inner query or
        // orElseThrow throws, even when no predecessor filters follow and the query ends after
        // GROUP BY.
        if (countVariableName != null && (!predecessorFilters.isEmpty() || this.counting)) {
            QueryRef selectionObject = SparqlHelper.innerQueryObject(this.queryObject).orElseThrow();
            String innerJoinVariableName = SparqlHelper.variableName(this.variablePrefix, selectionObject);

            query.append(String.format("GROUP BY %s\n", selectVariable()));

            if(predecessorFilters.isEmpty()){
                return query.toString();
            }

            query.append("HAVING (\n");

            // Conditions are ANDed: two filters give (COUNT(DISTINCT ?v) op1 lit1) &&
            // (COUNT(DISTINCT ?v) op2 lit2), each counting distinct bindings of the inner query's
            // variable.
            for (int i = 0; i < predecessorFilters.size(); i++) {
                de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter predecessorFilter = predecessorFilters.get(i);

                de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition propertyDefinition = predecessorFilter.getPropertyDefinition();
                de.cybenix.semspect.server.core.model.propertyfilter.FilterValue filterValue = predecessorFilter.getFilterValue();
                String filterOperator = SparqlHelper.toSparqlOperator(filterValue.getComparison()).orElseThrow();
                Literal literal = SparqlHelper.toLiteral(propertyDefinition, filterValue);
                query.append(String.format("(COUNT(DISTINCT %s) %s %s)", innerJoinVariableName, filterOperator, literal));
                if (i < predecessorFilters.size() - 1) {
                    query.append(" && ");
                }
            }

            query.append(" )\n");
        }

        return query.toString();
    }

    /**
     * Builds the where clause part for a triple pattern and its filters.
     *
     * @param triplePattern the pattern to translate
     * @param index         the index of the pattern, used for variable predicates
     * @return the SPARQL fragment for the pattern
     */
    protected String patternClause(TriplePattern triplePattern, int index) {

        StringBuilder sb = new StringBuilder();

        String startVariable = this.selectVariable();
        QueryRef queryObject = triplePattern.getTarget();
        String propertyIri;

        // Relation.ANY leaves the predicate open as ?p plus the index, so it matches any property
        // and stays distinct per pattern.
        if(triplePattern.getConnection().getRelation().equals(Relation.ANY)) {
            propertyIri = "?p" + index;
        }
        else {
            propertyIri = triplePattern.getConnection().getRelation().getIri();
        }

        String endVariable = SparqlHelper.variableName(this.variablePrefix, queryObject);
        // A counted pattern records its end variable for the COUNT head; if several patterns are
        // counted, the last one wins.
        if (triplePattern.isCounted()) {
            this.countVariableName = endVariable;
        }

        // The target is compiled with counting off and the same prefix, so its select variable
        // equals endVariable and the subquery joins through the triple below.
        SparqlQueryBuilder subQueryBuilder =
                new SparqlQueryBuilder(this.definitionRepository, this.propertyMapping, queryObject,
                                       false,
                                       this.variablePrefix);

        String subquery = subQueryBuilder.toSparql();

        Direction direction = triplePattern.getDirection();

        // add the triple pattern with the correct direction
        String subjectPredicateObject = SparqlHelper.triplePattern(startVariable, propertyIri, endVariable, direction);

        sb.append(String.format("{ %s }\n", subquery));
        sb.append(String.format(" %s \n", subjectPredicateObject));

        // parse the filters of this properties list
        if (!triplePattern.getFilter().isEmpty()) {

            String propertyValueVariable = SparqlHelper.propertyValueVariable(triplePattern);
            String firstLevelFilters = SparqlHelper.connectionFilters(triplePattern.getFilter(),
                                                      this.propertyMapping,
                                                      propertyValueVariable, this.countVariableName, this.selectVariableName, "?literal", "?literal");
            // The property-value pattern is emitted only when hasConnectionFilters reports
            // filters, while the connectionFilters text is appended either way.
            if (SparqlHelper.hasConnectionFilters(this.propertyMapping, triplePattern.getFilter())) {
                String propertyValueString = SparqlHelper.propertyValuePattern(propertyValueVariable, startVariable, propertyIri,
                                                                         endVariable,
                                                                                         direction);

                sb.append(String.format(" %s\n", propertyValueString));
            }

            sb.append(String.format(" %s \n", firstLevelFilters));
        }

        return sb.toString();
    }


    private List<de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter> findPropertyFilters(QueryRef queryRef) {
        if (queryRef.isConcept()) {
            de.cybenix.semspect.server.core.model.query.ConceptRef conceptRef = (de.cybenix.semspect.server.core.model.query.ConceptRef) queryRef;
            return new PropertyFilterVisitor(this.propertyMapping).visitList(conceptRef.getFilter());
        } else {
            // Node references carry no filters, so they add no HAVING conditions.
            return Collections.emptyList();
        }
    }

    private String selectionValues(ObjectSelectionQuery objectSelectionQueryGroup) {
        StringBuilder sb = new StringBuilder();
        // IRIs are gathered into a set, so duplicates appear once and the VALUES order follows set
        // iteration, not selection order.
        Set<String> concreteObjectSet = objectSelectionQueryGroup.getSemspectObjectSelection().getObjects().stream()
                .map(SemspectObject::getIri)
                .collect(Collectors.toSet());
        // One underscore-prefixed IRI rejects the whole selection, and the exception receives
        // every selected object.
        if (concreteObjectSet.stream().anyMatch(iri -> iri.startsWith("_"))) {
            throw new ReservedIriException(objectSelectionQueryGroup.getSemspectObjectSelection().getObjects().stream());
        }
        // An empty selection adds nothing, leaving the select variable unconstrained by VALUES.
        if (!concreteObjectSet.isEmpty()) {
            sb.append(String.format("VALUES %s { ", this.selectVariable()));
            for (String iri : concreteObjectSet) {
                sb.append(String.format("%s ", iriRef(iri)));
            }
            sb.append(" }\n");
        }
        return sb.toString();
    }

    private String selectionClause(CategoryExpression baseQuery) {
        return disjunctionClause(baseQuery.getCategoryRef())
               + minusClause(baseQuery.getExclusion());
    }

    private String disjunctionClause(CategoryRef term) {
        StringBuilder sb = new StringBuilder();
        // Terms are appended without a separator, so SPARQL joins consecutive terms. A term with
        // several categories becomes { a } UNION { b }, matching objects in any of them.
        for (ConjunctionTerm conjunctionObject : term.getConjunction().getElements()) {
            if (conjunctionObject.getElements().size() == 1) {
                sb.append(nodeClause(
                        conjunctionObject.getElements().iterator().next()
                ));
            } else {
                Iterator<Category> iterator = conjunctionObject.getElements().iterator();
                while (iterator.hasNext()) {
                    Category NNode = iterator.next();
                    sb.append(String.format("{ %s }", nodeClause(NNode)));
                    if (iterator.hasNext()) {
                        sb.append(" UNION ");
                    }
                }
            }
        }
        return sb.toString();
    }

    private String minusClause(ExclusionClause baseQueries) {
        StringBuilder sb = new StringBuilder();
        for (Category NNode : baseQueries.getCategories()) {
            // Each excluded category becomes its own MINUS block, removing solutions whose select
            // variable matches that category.
            sb.append(String.format("MINUS { %s }\n", nodeClause(NNode)));
        }
        return sb.toString();
    }

    private String nodeClause(Category NNode) {
        String s;
        // A defined category inlines its compiled definition as a subquery bound to this builder's
        // select variable. Any other category becomes a type triple, e.g. ?x a <C> .
        if (NNode.isDefined()) {
            String subqueryName = selectVariableName;
            CategoryDefinition definition = this.definitionRepository.getDefinition(NNode.getDefinitionId());
            s = String.format("{ %s }", subquery(subqueryName, definition));
        } else {
            String classIri = this.definitionRepository.getClassDefinition(NNode).getTypeClass().getIri();
            s = String.format("%s a <%s> .", selectVariable(), classIri);
        }
        return s;
    }


    private String subquery(String subqueryName, CategoryDefinition definition) {

        String startVariable = subqueryName;
        // The new prefix is the definition's prefix, an underscore and the current prefix, so each
        // nesting level gets its own generated names while the select variable is kept.
        SparqlQueryBuilder subQueryBuilder = new SparqlQueryBuilder(
                this.definitionRepository,
                this.propertyMapping,
                definition.getQuery(),
                false,
                startVariable,
                SparqlHelper.prefixFor(definition) + "_" + this.variablePrefix);
        return subQueryBuilder.toSparql();
    }

    public String getSelectVariable() {
        return this.selectVariableName;
    }

    public Optional<String> getCountVariable() {
        return Optional.ofNullable(this.countVariableName);
    }
    public Optional<String> getPredecessorCountVariable() {
        // Empty until a counted pattern exists, matching the COUNT alias used in whereClause.
        if (this.countVariableName == null) {
            return Optional.empty();
        }
        return Optional.of(selectVariable() + predecessorCountSuffix);
    }
}
