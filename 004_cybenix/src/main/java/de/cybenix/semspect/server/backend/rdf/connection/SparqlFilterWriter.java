/*
 * Turns a property filter tree into SPARQL text by visiting it. Empty filters give nothing,
 * conjunctions join their children's text line by line, value filters become FILTER EXISTS blocks,
 * and definition sets become a UNION of unscoped blocks. Each block is built in a fixed order:
 * buildPattern first picks a subject variable and then the triple pattern around it, and
 * writeFilter then appends the comparison on that subject. Which variable a connection property
 * maps to is decided by lookupVariable from the left, right and any-property fields set at
 * construction. The four IRI predicates are asked about each resolved IRI to shape the pattern
 * block.
 */
package de.cybenix.semspect.server.backend.rdf.connection;

import de.cybenix.semspect.server.backend.rdf.service.RdfExplorationUtils;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.model.dossier.definition.RewrittenConnectionPropertyId;
import de.cybenix.semspect.server.core.model.propertyfilter.AndFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.DefinitionSetFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.EmptyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterComparison;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterCondition;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterType;
import de.cybenix.semspect.server.core.model.propertyfilter.FlaggedFilterCondition;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilterVisitor;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyValueFilter;

import java.util.Iterator;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.rdf4j.model.Literal;
import org.eclipse.rdf4j.model.vocabulary.XSD;

class SparqlFilterWriter implements PropertyFilterVisitor<String> {
    /**
     * Subject of individual-IRI filters that have no connection variable, and the variable passed
     * next to the IRI when a plain property pattern is built.
     */
    protected final String defaultVariable;
    /**
     * For left and right objects, these variables are used for subject filters and the matching
     * values for all other filters.
     */
    protected String leftVariable;
    protected String rightVariable;
    protected String leftValue;
    protected String rightValue;
    /**
     * Returned for the RELATION property.
     */
    protected String anyPropertyVariable;
    protected final DossierPropertyStore propertyStore;
    /**
     * Asked with a resolved IRI; data and functional properties are merged into one flag for the
     * pattern block.
     */
    protected final Function<String, Boolean> isDataProperty;
    protected final Function<String, Boolean> isFunctionalProperty;
    protected final Function<String, Boolean> isListProperty;
    protected final Function<String, Boolean> isContainerProperty;

    /**
     * Leaves the left, right and any-property fields null; only the other constructor sets them.
     */
    public SparqlFilterWriter(String defaultVariable,
                              DossierPropertyStore propertyStore,
                              Function<String, Boolean> isDataProperty,
                              Function<String, Boolean> isFunctionalProperty,
                              Function<String, Boolean> isListProperty,
                              Function<String, Boolean> isContainerProperty
    ) {
        this.defaultVariable = defaultVariable;
        this.propertyStore = propertyStore;
        this.isDataProperty = isDataProperty;
        this.isFunctionalProperty = isFunctionalProperty;
        this.isListProperty = isListProperty;
        this.isContainerProperty = isContainerProperty;
    }

    public SparqlFilterWriter(
            String defaultVariable,
            DossierPropertyStore propertyStore,
            String leftVariable,
            String rightVariable,
            String leftValue,
            String rightValue,
            String anyPropertyVariable,
            Function<String, Boolean> isDataProperty,
            Function<String, Boolean> isFunctionalProperty,
            Function<String, Boolean> isListProperty,
            Function<String, Boolean> isContainerProperty
    ) {
        this.defaultVariable = defaultVariable;
        this.propertyStore = propertyStore;
        this.leftVariable = leftVariable;
        this.rightVariable = rightVariable;
        this.leftValue = leftValue;
        this.rightValue = rightValue;
        this.anyPropertyVariable = anyPropertyVariable;
        this.isDataProperty = isDataProperty;
        this.isFunctionalProperty = isFunctionalProperty;
        this.isListProperty = isListProperty;
        this.isContainerProperty = isContainerProperty;
    }

    public String writeNode(PropertyFilter node) {
        return node.accept(this);
    }

    public String writeEmpty(EmptyFilter empty) {
        return "";
    }

    public String writeComposite(AndFilter and) {
        // Children that write an empty string still add a line break.
        return and.stream().map(x -> x.accept(this)).collect(Collectors.joining("\n"));
    }

    /**
     * writes a scoped filter for the provided {@link PropertyValueFilter}.
     * Label object properties and the number of predecessors are skipped with an empty string.
     */
    public String writeBinding(PropertyValueFilter binding) {

        var conditionValue = binding.getCondition();

        // The IRI is resolved only when neither label object matched, so label objects need no
        // IRI; any other property without one throws NoSuchElementException.
        if (!(
                binding.getDefinition().getProperty().equals(ConnectionDossierPropertyId.LEFT_LABEL_OBJECT) ||
                binding.getDefinition().getProperty().equals(ConnectionDossierPropertyId.RIGHT_LABEL_OBJECT) ||
                RdfExplorationUtils.resolveIri(binding.getDefinition().getProperty(), true, this.propertyStore).orElseThrow().equals("http://www.semspect.de/numberOfPredecessors")
        )) {
            // Scoped, so the pattern and comparison end up inside FILTER EXISTS.
            return writeFilter(binding.getDefinition(), conditionValue, true);
        } else {
            return "";
        }
    }

    /**
     * builds the subject variable of the provided property and the triple pattern that belongs to it.
     */
    protected TriplePattern buildPattern(DossierPropertyDescriptor property, boolean subjectFilter) {
        // The subject variable must be known first because it is passed to resolveObjectPattern.
        var subjectVariable = resolveSubjectVariable(property, subjectFilter);
        var objectPattern = resolveObjectPattern(property, subjectVariable, subjectFilter);
        return new TriplePattern(subjectVariable, objectPattern);
    }

    /**
     * @return the variable from {@link SparqlFilterWriter#lookupVariable(DossierProperty, boolean)}, else
     * {@link SparqlFilterWriter#defaultVariable} or {@code ?literal}
     */
    protected String resolveSubjectVariable(DossierPropertyDescriptor property, boolean subjectFilter) {
        var connectionVariable = lookupVariable(property.getProperty(), subjectFilter);
        // Example: a plain property with subjectFilter false has no connection variable and gets
        // ?literal, while an individual-IRI filter on a plain property gets defaultVariable.
        return connectionVariable.isPresent() ? connectionVariable.get() : (subjectFilter ?
                defaultVariable : "?literal");
    }

    /**
     * returns an any-property pattern around the subject for subject filters, an empty string for
     * connection variables and the predicate pattern otherwise.
     */
    protected String resolveObjectPattern(DossierPropertyDescriptor property, String subjectVariable, boolean subjectFilter) {
        var predicate = property.getProperty();
        var leftOrRightVariable = lookupVariable(predicate, subjectFilter);
        // A subject filter is met by the subject occurring in any triple, so the any-property
        // pattern is used; a connection variable without a subject filter needs no extra pattern
        // and yields an empty string.
        if (leftOrRightVariable.isPresent() ||
                subjectFilter
        ) {
            if (subjectFilter) {
                return anyPropertyPattern(subjectVariable);
            }
            return "";
        }

        // The data and functional property checks are merged into the direct-pattern flag.
        var iri = RdfExplorationUtils.resolveIri(predicate, true, this.propertyStore).orElseThrow();
        // Example: a plain property with subjectFilter false gets subject ?literal, so the block
        // relates defaultVariable through the IRI to ?literal, and the comparison later tests
        // ?literal.
        return SparqlBuilder.buildPatternBlock(
                iri,
                this.defaultVariable,
                subjectVariable,
                this.isDataProperty.apply(iri) || this.isFunctionalProperty.apply(iri),
                this.isListProperty.apply(iri),
                this.isContainerProperty.apply(iri),
                false,
                false);
    }

    /**
     * writes the SPARQL pattern and filter for the provided property and condition,
     * wrapped in {@code FILTER EXISTS} if scoped.
     */
    protected String writeFilter(
            DossierPropertyDescriptor property,
            FilterCondition condition,
            boolean scoped
    ) {
        // The subject-filter flag is true only when the property's IRI is the individual IRI, so
        // the filter compares the resource itself rather than a property value. A property without
        // an IRI throws NoSuchElementException here.
        var triple = buildPattern(
                property,
                RdfExplorationUtils.resolveIri(property.getProperty(), true, this.propertyStore).orElseThrow().equals("http://www.semspect.de/individualIRI")
        );
        // A no-value condition needs no comparison, only that the pattern has no match; it is
        // wrapped in FILTER NOT EXISTS even when scoped is false.
        if (condition.getComparison() == FilterComparison.NO_VALUE) {
            return String.format("""
                            FILTER NOT EXISTS { %s }%n""",
                    triple.pattern());
        } else {
            // The comparison always targets the subject variable chosen by buildPattern.
            var filter = writeComparison(triple.variable(), condition, property);
            var block = triple.pattern() + filter;
            if (scoped) {
                return String.format("FILTER EXISTS { %s }%n", block);
            } else {
                return block;
            }
        }
    }

    /**
     * writes a FILTER clause comparing the candidate with the condition's value as {@link Literal}.
     */
    private String writeComparison(String candidate, FilterCondition condition, DossierPropertyDescriptor descriptor) {
        // Plain comparisons have an operator symbol, and LIKE becomes a regex below. Any other
        // comparison writes no FILTER, which leaves just the pattern.
        Optional<String> filterOperator = SparqlBuilder.toOperatorSymbol(condition.getComparison());
        if (filterOperator.isPresent()) {
            var filterValueLiteral = SparqlBuilder.toLiteral(descriptor, condition);
            // Dates are cast with the xsd:date function, and strings are compared through STR, so
            // the candidate's datatype or language tag does not take part in the comparison.
            if (condition.getType() == FilterType.DATE) {
                return String.format(
                        "FILTER(<%s>(%s) %s %s)%n",
                        XSD.DATE,
                        candidate,
                        filterOperator.get(),
                        filterValueLiteral);
            } else if (condition.getType() == FilterType.STRING) {
                return String.format("FILTER(STR(%s) %s %s)%n", candidate, filterOperator.get(), filterValueLiteral);
            }
            return String.format("FILTER(%s %s %s)%n", candidate, filterOperator.get(), filterValueLiteral);
        } else if (condition.getComparison() == FilterComparison.LIKE) {
            // A LIKE condition must be a FlaggedFilterCondition; otherwise the cast throws
            // ClassCastException.
            FlaggedFilterCondition fuzzyFilter = (FlaggedFilterCondition) condition;
            String pattern = RdfExplorationUtils.compileFilter(fuzzyFilter).pattern();
            // Backslashes are escaped before quotes so the backslashes added for quotes are not
            // doubled again; for example, a"b\d becomes a\"b\\d inside the SPARQL string.
            pattern = pattern.replace("\\", "\\\\").replace("\"", "\\\"");
            // The "i" flag makes REGEX ignore case unless the condition asks to match case.
            String insensitive = fuzzyFilter.isMatchCase() ? "" : ", \"i\"";
            return String.format("FILTER REGEX(STR(%s), \"%s\"%s)%n", candidate, pattern, insensitive);
        } else {
            return "";
        }
    }

    /**
     * @return an {@link Optional} containing the left, right or any-property variable bound to a connection property.
     */
    private Optional<String> lookupVariable(DossierProperty property, boolean subjectFilter) {
        // Only relations and rewritten connection ids can map to a variable; a plain data property
        // returns empty, so the caller falls back to defaultVariable or ?literal.
        if (!property.isRelation() && !(property instanceof RewrittenConnectionPropertyId)) {
            return Optional.empty();
        }
        String val;
        // LEFT_OBJECT is compared after asConnectionId, so a rewritten id can match it; the other
        // branches compare the property itself.
        if (property.asConnectionId().equals(ConnectionDossierPropertyId.LEFT_OBJECT)) {
            val = subjectFilter ? this.leftVariable : this.leftValue;
        } else if (property.equals(ConnectionDossierPropertyId.RIGHT_OBJECT)) {
            val = subjectFilter ? this.rightVariable : this.rightValue;
        } else if (property.equals(ConnectionDossierPropertyId.RIGHT_LABEL_OBJECT)) {
            val = this.rightValue;
        } else if (property.equals(ConnectionDossierPropertyId.LEFT_LABEL_OBJECT)) {
            val = subjectFilter ? this.leftVariable : this.leftValue;
        } else if (property.equals(ConnectionDossierPropertyId.RELATION)) {
            val = this.anyPropertyVariable;
        } else {
            return Optional.empty();
        }
        return Optional.of(val);
    }

    /**
     * Matches the subject wherever it occurs in any triple, as subject or object, with the blank
     * nodes acting as unnamed variables. For subject ?x the result is "{ ?x ?p_anyProperty _:o .
     * }" then " UNION { _:s ?p_anyProperty ?x . }", each followed by a line separator.
     */
    public String anyPropertyPattern(String subjectVariable) {
        var varName = "anyProperty";
        return String.format("{ %s ?p_%s _:o . }%n" +
                        " UNION { _:s ?p_%s %s . }%n",
                subjectVariable, varName, varName, subjectVariable);
    }

    public String writeList(DefinitionSetFilter definition) {
        StringBuilder builder = new StringBuilder();
        Iterator<DossierPropertyDescriptor> iter = definition.getDefinitions().iterator();
        while (iter.hasNext()) {
            var property = iter.next();
            // Each definition is written unscoped with the set's shared options, so all
            // alternatives test the same condition.
            var filter = writeFilter(property, definition.getOptions(), false);
            builder.append(String.format("{ %s }", filter));
            // Alternatives are joined with UNION; one definition gives a single braced block, and
            // an empty set gives an empty string.
            if (iter.hasNext()) builder.append("\r\n UNION ");
        }
        return builder.toString();
    }

    /**
     * Each visit method forwards to the matching write method, so a subclass changes the output by
     * overriding the write methods, as ConnectionFilterWriter does with writeBinding.
     */
    @Override
    public String visitDefinitionSet(DefinitionSetFilter filter) {
        return writeList(filter);
    }

    @Override
    public String visitValue(PropertyValueFilter binding) {
        return writeBinding(binding);
    }

    @Override
    public String visitConjunction(AndFilter and) {
        return writeComposite(and);
    }

    @Override
    public String visitEmpty(EmptyFilter empty) {
        return writeEmpty(empty);
    }

    @Override
    public String visitRewritten(PropertyFilter node) {
        return writeNode(node);
    }
}
