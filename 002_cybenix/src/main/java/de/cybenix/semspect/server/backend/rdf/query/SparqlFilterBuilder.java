/*
 * Turns a filter tree into SPARQL text by visiting it. Groups re-dispatch through accept,
 * conjunctions join their children's output with newlines, and empty filters give an empty string.
 * A single property filter becomes a FILTER EXISTS block, and a property list becomes a UNION of
 * plain blocks. All property-level output goes through comparisonToSparql, which picks the
 * variable to test from the definition level and the resolved IRI and may add a triple binding
 * ?literal. Subclasses override toPropertyFilter to change which filters produce output.
 */
package de.cybenix.semspect.server.backend.rdf.query;

import de.cybenix.semspect.server.backend.rdf.dossier.ExplorationQueries;
import de.cybenix.semspect.server.core.service.dossier.presentation.DossierPresenter;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.DefinitionLevel;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;
import de.cybenix.semspect.server.core.model.propertyfilter.ConjunctionFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.EmptyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterComparison;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterGroup;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterValue;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterVisitor;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyListFilter;

import java.util.Iterator;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.rdf4j.model.Literal;
import org.eclipse.rdf4j.model.vocabulary.XSD;

class SparqlFilterBuilder implements FilterVisitor<String> {

    /**
     * Subject variable of the filtered object: plain property paths start from it, and a
     * non-connection filter on the individual-IRI property compares it directly.
     */
    protected final String objectVariable;
    /**
     * Variables for the connection levels. The two-argument constructor leaves all four null,
     * which makes comparisonToSparql return an empty string for PROPERTY filters and for most
     * OBJECT, VALUE and VALUE_IRI filters.
     */
    protected String propertyVariable;
    protected String iriIriVariable;
    protected String literalVariable;
    protected String literalIriVariable;

    protected final DossierPresenter propertyMapping;

    public SparqlFilterBuilder(String objectVariable, DossierPresenter propertyMapping) {
        this.objectVariable = objectVariable;
        this.propertyMapping = propertyMapping;
    }

    public SparqlFilterBuilder(String objectVariable,
                               DossierPresenter propertyMapping,
                               String propertyVariable,
                               String iriObjectVariable,
                               String literalObjectVariable,
                               String literalIriVariable
    ) {
        this.objectVariable = objectVariable;
        this.propertyMapping = propertyMapping;

        this.propertyVariable = propertyVariable;
        this.iriIriVariable = iriObjectVariable;
        this.literalVariable = literalObjectVariable;
        this.literalIriVariable = literalIriVariable;
    }


    public String filterToSparql( FilterGroup filterGroup) {
        return filterGroup.accept(this);
    }

    public String emptyFilterToSparql( EmptyFilter emptyFilter) {
        return "";
    }

    public String conjunctionToSparql( ConjunctionFilter conjunctionFilter) {
        // Each child is visited on its own and the results are joined with newlines, so every
        // resulting FILTER EXISTS block must hold. A child yielding an empty string still adds a
        // blank line.
        return conjunctionFilter.stream()
                .map(propertyFilter -> propertyFilter.accept(this))
                .collect(Collectors.joining("\n"));
    }

    public String toPropertyFilter( PropertyFilter propertyFilter) {
        FilterValue filterValue = propertyFilter.getFilterValue();

        // filters on these connection ids are handled by ConnectionPropertyFilter
        if (propertyFilter.getPropertyDefinition().getDefinitionLevel().equals(ConnectionDossierPropertyId.VALUE)
                || propertyFilter.getPropertyDefinition().getDefinitionLevel().equals(ConnectionDossierPropertyId.VALUE_IRI)) {
            return "";
        }

        // predecessor count filters are handled separately
        if (ExplorationQueries.resolveIri(propertyFilter.getPropertyDefinition().getDefinitionLevel(), true, propertyMapping).orElseThrow()
                .equals("http://www.semspect.de/numberOfPredecessors")) {
            return "";
        }

        return comparisonToSparql(propertyFilter.getPropertyDefinition(), filterValue, true);
    }

    /**
     * With surroundWithExists, everything, including an added path triple, is wrapped in FILTER
     * EXISTS. The extra ?literal binding then stays inside the test and adds no rows to the outer
     * query.
     */
    protected String comparisonToSparql(PropertyDefinition propertyDefinition, FilterValue filterValue, boolean surroundWithExists) {
        StringBuilder sparqlFilter = new StringBuilder();

        String value = filterValue.getValue();

        Optional<String> comparison = SparqlHelper.comparisonOperator(filterValue.getComparison());

        String propertyIri = ExplorationQueries.resolveIri(propertyDefinition.getDefinitionLevel(), true, propertyMapping).orElseThrow();
        boolean propertyIriIsIndividual = propertyIri.equals("http://www.semspect.de/individualIRI");

        String objectVariable;
        DefinitionLevel definitionLevel = propertyDefinition.getDefinitionLevel();
        // Choice traced: OBJECT on the individual-IRI property tests iriIriVariable, and otherwise
        // literalIriVariable. VALUE on the individual-IRI property tests propertyVariable, and
        // otherwise literalVariable.
        if (definitionLevel.equals(ConnectionDossierPropertyId.PROPERTY)) {
            objectVariable = this.propertyVariable;
        } else if (definitionLevel.equals(ConnectionDossierPropertyId.OBJECT)) {
            objectVariable = propertyIriIsIndividual? iriIriVariable : literalIriVariable;
        } else if (definitionLevel.equals(ConnectionDossierPropertyId.VALUE_IRI)) {
            objectVariable = literalIriVariable;
        } else if (definitionLevel.equals(ConnectionDossierPropertyId.VALUE)) {
            objectVariable = propertyIriIsIndividual? propertyVariable : literalVariable;
        } else if (propertyIri.equals("http://www.semspect.de/individualIRI")) {
            objectVariable = this.objectVariable;
        } else {
            // default: add a variable for the property path
            objectVariable = "?literal";
            // Example: objectVariable ?x and property IRI p give "?x <p> ?literal ." plus a line
            // break, and the filter then tests ?literal.
            String propertyPath = String.format("%s <%s> %s .%n", this.objectVariable, propertyIri, objectVariable);
            sparqlFilter.append(propertyPath);
        }

        // no variable is configured for this property
        if (objectVariable == null) {
            return "";
        }

        String filterExpression;

        // common case
        if (comparison.isPresent()) {
            Literal literal = SparqlHelper.literalValue(propertyDefinition, filterValue);

            // for strings, cast objectVariable to string and compare with comparison operator
            if (literal.getDatatype().equals(XSD.STRING)){
                filterExpression = String.format("FILTER(STR(%s) %s %s)%n", objectVariable, comparison.get(), literal);
            }
            else{
                filterExpression = String.format("FILTER(%s %s %s)%n", objectVariable, comparison.get(), literal);
            }
        }
        // special case: LIKE
        else if (filterValue.getComparison().equals(FilterComparison.LIKE)) {
            // Case-insensitive substring test: the value "ber" matches a bound "Berlin" because
            // both sides are lowercased before CONTAINS.
            filterExpression = String.format("FILTER(CONTAINS(LCASE(STR(%s)), LCASE(STR(\"%s\"))))", objectVariable, escapeStringLiteral(value));
        } else {
            // Reached for any comparison that has no mapped operator and is not LIKE.
            throw new IllegalArgumentException("Comparison operator not supported: " + filterValue.getComparison());
        }

        sparqlFilter.append(filterExpression);

        if (surroundWithExists) {
            return String.format("FILTER EXISTS { %s }%n", sparqlFilter);
        } else {
            return sparqlFilter.toString();
        }
    }

    // escapes a value for use inside a double-quoted SPARQL string literal
    private static String escapeStringLiteral(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again. Example: input a"b becomes a\"b.
        return value.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    public String unionToSparql( PropertyListFilter propertyListGroup) {
        // Each property gets its own braces and the blocks are joined by UNION. One property
        // yields a single block, and an empty list yields an empty string. Inner comparisons skip
        // FILTER EXISTS, so their ?literal triple binds within each branch, and the same filter
        // value is applied to every property.
        StringBuilder sparqlFilter = new StringBuilder();
        Iterator<de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition> propertyDefinitionIterator = propertyListGroup.getProperties().iterator();
        while (propertyDefinitionIterator.hasNext()) {
            de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition propertyDefinition = propertyDefinitionIterator.next();
            String propertyFilter = this.comparisonToSparql(propertyDefinition, propertyListGroup.getFilterValue(), false);

            sparqlFilter.append(String.format("{ %s }", propertyFilter));
            if(propertyDefinitionIterator.hasNext()){
                sparqlFilter.append("\r\n UNION ");
            }
        }

        return sparqlFilter.toString();
    }


    @Override
    public String visitPropertyList(PropertyListFilter filter) {
        return unionToSparql(filter);
    }

    @Override
    public String visitProperty(PropertyFilter filter) {

        return toPropertyFilter(filter);
     }

    @Override
    public String visitConjunction(ConjunctionFilter filter) {
        return conjunctionToSparql(filter);
    }

    @Override
    public String visitEmpty(EmptyFilter filter) {
        return emptyFilterToSparql(filter);
    }

    @Override
    public String visitGroup(FilterGroup filter) {
        return filterToSparql(filter);
    }
}
