/*
 * Turns a property filter tree into an optional store Conjunction of constraints by visiting each
 * node. Visit methods forward to typed translate methods, and an empty Optional means the node
 * adds no constraint. And-filters flatten their children's constraints. Value filters and
 * definition sets go through translateCondition, which picks a literal comparison, an existence
 * test or a string-match constraint from the condition's comparison. Property IRIs are resolved
 * through the shared DossierPropertyStore, and a property that can't be resolved raises
 * NoSuchElementException from orElseThrow.
 */
package de.cybenix.semspect.server.backend.rdf.filter;

import de.cybenix.rdf.ComparisonOperator;
import de.cybenix.rdf.DataType;
import de.cybenix.rdf2.LiteralConverter;
import de.cybenix.semspect.server.backend.rdf.RdfVocabulary;
import de.cybenix.semspect.server.backend.rdf.service.RdfExplorationUtils;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.model.dossier.definition.RewrittenConnectionPropertyId;
import de.cybenix.semspect.server.core.model.propertyfilter.AndFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.DefinitionSetFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.EmptyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterComparison;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterCondition;
import de.cybenix.semspect.server.core.model.propertyfilter.FlaggedFilterCondition;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilterVisitor;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyValueFilter;
import de.cybenix.semspect.store.filter.Conjunction;
import de.cybenix.semspect.store.filter.ContainsFilter;
import de.cybenix.semspect.store.filter.Constraint;
import de.cybenix.semspect.store.filter.Disjunction;
import de.cybenix.semspect.store.filter.ExistsFilter;
import de.cybenix.semspect.store.filter.IndividualIriContainsFilter;
import de.cybenix.semspect.store.filter.LiteralPropertyConstraint;
import de.cybenix.semspect.store.filter.StringMatchMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.rdf4j.model.Literal;
import org.eclipse.rdf4j.model.vocabulary.XSD;
import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class FilterTranslator implements PropertyFilterVisitor {
    /**
     * Store used to resolve each filter's property into an IRI.
     */
    protected final DossierPropertyStore propertyStore;

    protected FilterTranslator(DossierPropertyStore propertyStore) {

        this.propertyStore = propertyStore;
    }

    /**
     * Entry point. The unchecked cast holds because every visit method in this class returns an
     * Optional of Conjunction.
     */
    public Optional<Conjunction> translate(PropertyFilter filter) {
        return (Optional<Conjunction>) filter.accept(this);
    }

    public Optional<Conjunction> translateEmpty(EmptyFilter filter) {
        return Optional.empty();
    }

    /**
     * Example: children yielding [a] and [b, c] plus an empty child combine into one Conjunction
     * of a, b and c. If every child is empty, the result is an empty Optional rather than an empty
     * Conjunction.
     */
    public Optional<Conjunction> translateConjunction(AndFilter filter) {
        List<Constraint> constraints = filter.stream()
                .map(term -> (Optional<Conjunction>) term.accept(this))
                .map(term -> term.orElse(null))
                .filter(Objects::nonNull)
                .flatMap(term -> term.getConstraints().stream())
                .collect(Collectors.toList());
        if (!constraints.isEmpty()) {
            return Optional.of(new Conjunction(constraints));
        }
        return Optional.empty();
    }

    boolean isRewritten(PropertyValueFilter filter) {
        return filter.getDefinition().getProperty() instanceof RewrittenConnectionPropertyId;
    }

    public Optional<Conjunction> translateValue(PropertyValueFilter filter) {
        // Rewritten connection properties are not translated by this base class;
        // ConnectionFilterTranslator overrides translateValue to handle them.
        if(isRewritten(filter)) return Optional.empty();

        FilterCondition condition = filter.getCondition();

        String iri = RdfExplorationUtils.resolveIri(filter.getDefinition().getProperty(), true, propertyStore).orElseThrow();
        // Filters on this IRI produce no constraint at all.
        if(iri.equals("http://www.semspect.de/numberOfPredecessors")) return Optional.empty();

        Conjunction conjunction = translateCondition(filter.getDefinition(), condition).orElse(null);
        if (conjunction == null) return Optional.empty();
        return Optional.of(conjunction);
    }

    /**
     * Branch order matters. A comparison with an operator becomes a literal constraint, and
     * NO_VALUE and ANY_VALUE become existence tests. Only the remaining comparisons reach the
     * string-matching code, which needs a FlaggedFilterCondition and fails with ClassCastException
     * for any other condition type.
     */
    protected Optional<Conjunction> translateCondition(DossierPropertyDescriptor prop, FilterCondition condition) {
        String value = condition.getValue();
        Optional<ComparisonOperator> operator = FilterConverters.toOperator(condition.getComparison());

        String propertyIri = RdfExplorationUtils.resolveIri(prop.getProperty(), true, propertyStore).orElseThrow();
        if(operator.isPresent()){
            return translateWithOperator(operator.get(), prop, condition, propertyIri);
        }
        else if(Set.of(FilterComparison.NO_VALUE, FilterComparison.ANY_VALUE).contains(condition.getComparison())){
            return translateEmptyComparison(condition, propertyIri);
        }

        // String conditions on the relation IRI yield no constraint; operator and existence
        // conditions on it were already handled above.
        if(propertyIri.equals("http://www.semspect.de/relation")) return Optional.empty();

        FlaggedFilterCondition flaggedCondition = (FlaggedFilterCondition) condition;

        // Search for proper words, not just substrings (LIKE queries only)
        boolean useRegex = flaggedCondition.isUseRegularExpression();
        // Example: the value a.b without regex is quoted to \Qa.b\E and then wrapped to
        // \b\Qa.b\E\b, so the dot matches literally and only as a whole word. With regex on, the
        // value is wrapped unquoted. Either way the match switches to regex mode.
        if (flaggedCondition.isMatchWholeWord()) {
            if (!flaggedCondition.isUseRegularExpression()) {
                value = Pattern.quote(value);
            }
            // \b is word boundary token
            value = "\\b" + value + "\\b";
            useRegex = true;
        }

        // Four modes come from two flags: regex or substring, each case-sensitive only when
        // matchCase is set.
        StringMatchMode mode;
        if (useRegex) {
            mode = flaggedCondition.isMatchCase() ? StringMatchMode.REGEX_CASE_SENSITIVE : StringMatchMode.REGEX_CASE_INSENSITIVE;
        } else {
            mode = flaggedCondition.isMatchCase() ? StringMatchMode.CONTAINS_SUBSTRING_CASE_SENSITIVE : StringMatchMode.CONTAINS_SUBSTRING_CASE_INSENSITIVE;
        }

        Constraint constraint;
        // The individual IRI property uses its own constraint and accepts any remaining
        // comparison. Other properties support only LIKE and throw IllegalArgumentException
        // otherwise.
        if (propertyIri.equals("http://www.semspect.de/individualIRI")) {
            constraint = new IndividualIriContainsFilter(value, mode, false);
        } else {
            constraint = switch (condition.getComparison()) {
                case LIKE -> new ContainsFilter(propertyIri, false, value, mode);
                default -> throw new IllegalArgumentException("Comparison operator not supported: " + condition.getComparison());
            };
        }
        return Optional.of(new Conjunction(constraint));
    }

    @NotNull
    private static Optional<Conjunction> translateEmptyComparison(FilterCondition condition, String propertyIri) {
        ExistsFilter constraint = switch (condition.getComparison()){
            case NO_VALUE -> new ExistsFilter(propertyIri, true);
            case ANY_VALUE ->  new ExistsFilter(propertyIri, false);
            default -> throw new ServerError(condition.getComparison());
        };
        return Optional.of(new Conjunction(constraint));
    }

    /**
     * The operator comes from FilterConverters.toOperator, and the literal from
     * FilterConverters.toLiteral, which parses the condition value using the property descriptor.
     * The result is always a single-constraint Conjunction.
     */
    private Optional<Conjunction> translateWithOperator(ComparisonOperator operator, DossierPropertyDescriptor prop, FilterCondition condition, String propertyIri) {
        // Parse the query value as a literal
        Literal literal = FilterConverters.toLiteral(prop, condition);
        return Optional.of(new Conjunction(new LiteralPropertyConstraint(propertyIri, operator, literal, false)));
    }

    private static Optional<Conjunction> translateDateLiteral(boolean isDateTime, boolean isDate, Literal literal, String propertyIri, ComparisonOperator operator) {
        if(!isDateTime && !isDate) return Optional.empty();

        if (operator.equals(ComparisonOperator.EQUAL) && literal.getDatatype().equals(XSD.DATE)) {
            // Equality on a date matches either a range around that day or the exact date literal
            LocalDate date = (LocalDate) LiteralConverter.parseObject(literal.toString());
            final Conjunction conj = dayRange(propertyIri, date.toLocalDateTime(new LocalTime(0, 0, 0)).toDateTime(DateTimeZone.UTC));
            String printedDate = LiteralConverter.dateTimePrinters.get(DataType.DATE).print(date);
            Disjunction union = new Disjunction(conj, new LiteralPropertyConstraint(propertyIri, ComparisonOperator.EQUAL, RdfVocabulary.VALUE_FACTORY.createLiteral(printedDate, XSD.DATE), false));
            return Optional.of(new Conjunction(union));
        }

        DateTime dateTime;
        LocalDate localDate;
        if (isDateTime) {
            dateTime = (DateTime) LiteralConverter.parseObject(literal.toString());
            localDate = dateTime.toLocalDate();
        } else {
            localDate = (LocalDate) LiteralConverter.parseObject(literal.toString());
            dateTime = localDate.toLocalDateTime(new LocalTime(0, 0, 0)).toDateTime(DateTimeZone.UTC);
        }

        String printedDateTime = LiteralConverter.dateTimePrinters.get(DataType.DATE_TIME).print(dateTime);
        String printedDate = LiteralConverter.dateTimePrinters.get(DataType.DATE).print(localDate);

        Disjunction union = new Disjunction(
                new LiteralPropertyConstraint(propertyIri, operator, RdfVocabulary.VALUE_FACTORY.createLiteral(printedDateTime, XSD.DATETIME), false),
                new LiteralPropertyConstraint(propertyIri, operator, RdfVocabulary.VALUE_FACTORY.createLiteral(printedDate, XSD.DATE), false)
        );
        return Optional.of(new Conjunction(union));
    }

    private static Conjunction dayRange(String propertyIri, DateTime midnight) {
        final DateTime upperBound = midnight.plusDays(1);
        final DateTime lowerBound = midnight.minusDays(1);
        String upperBoundString = LiteralConverter.dateTimePrinters.get(DataType.DATE_TIME).print(upperBound);
        String lowerBoundString = LiteralConverter.dateTimePrinters.get(DataType.DATE_TIME).print(lowerBound);
        List<Constraint> requestRange = new ArrayList<>();
        requestRange.add(new LiteralPropertyConstraint(propertyIri, ComparisonOperator.GREATER_THAN, RdfVocabulary.VALUE_FACTORY.createLiteral(lowerBoundString, XSD.DATETIME), false));
        requestRange.add(new LiteralPropertyConstraint(propertyIri, ComparisonOperator.LESS_THAN, RdfVocabulary.VALUE_FACTORY.createLiteral(upperBoundString, XSD.DATETIME), false));
        return new Conjunction(requestRange);
    }

    /**
     * Applies the same condition to every definition and ORs the results: all constraints go into
     * one Disjunction wrapped in a Conjunction, so a match on any definition is enough. Example:
     * definitions p and q with a LIKE condition give Conjunction(Disjunction(contains p, contains
     * q)). Definitions that yield nothing are left out, and if none yield anything the result is
     * empty.
     */
    public Optional<Conjunction> translateDefinitionSet(DefinitionSetFilter filter) {
        List<Constraint> conjunction = new ArrayList<>(filter.getDefinitions().size());
        for (DossierPropertyDescriptor definition : filter.getDefinitions()) {
            translateCondition(definition, filter.getOptions()).ifPresent(c -> conjunction.addAll(c.getConstraints()));
        }
        return conjunction.isEmpty() ? Optional.empty() : Optional.of(new Conjunction(new Disjunction(conjunction)));

    }

    @Override
    public Object visitDefinitionSet(DefinitionSetFilter filter) {
        return translateDefinitionSet(filter);
    }

    @Override
    public Object visitValue(PropertyValueFilter filter) {
        return translateValue(filter);
    }

    @Override
    public Object visitConjunction(AndFilter filter) {
        return translateConjunction(filter);
    }

    @Override
    public Object visitEmpty(EmptyFilter filter) {
        return translateEmpty(filter);
    }

    @Override
    public Object visitRewritten(PropertyFilter filter) {
        return translate(filter);
    }
}
