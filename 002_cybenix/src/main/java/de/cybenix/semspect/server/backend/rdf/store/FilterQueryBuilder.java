/*
 * Translates a property filter tree into ChangeLists of store query changes. The visitor descends
 * through conjunctions and, for each single condition, resolves the property IRI through
 * ExplorationQueries.resolveIri. It then emits a Comparison, an IRI substring filter or a literal
 * substring filter. Date and dateTime comparisons are expanded into a Junction that compares
 * against both value forms. Conditions on target definitions and on the predecessor count produce
 * nothing here, because TargetFilterQueryBuilder and CountFilterQueryBuilder handle them.
 * Optional.empty means that the node adds no change.
 */
package de.cybenix.semspect.server.backend.rdf.store;

import de.cybenix.common.data.model.ComparisonOperator;
import de.cybenix.rdf.XsdLiterals;
import de.cybenix.common.data.model.DataType;
import de.cybenix.semspect.server.backend.rdf.BackendConstants;
import de.cybenix.semspect.server.backend.rdf.dossier.ExplorationQueries;
import de.cybenix.semspect.server.core.service.dossier.presentation.DossierPresenter;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.TargetDefinition;
import de.cybenix.semspect.server.core.model.propertyfilter.ComparisonValue;
import de.cybenix.semspect.server.core.model.propertyfilter.EmptyCondition;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterComparison;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterConjunction;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterNode;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyCondition;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilterVisitor;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyListCondition;
import de.cybenix.semspect.store.query.change.Change;
import de.cybenix.semspect.store.query.change.ChangeList;
import de.cybenix.semspect.store.query.change.Comparison;
import de.cybenix.semspect.store.query.change.IriFilter;
import de.cybenix.semspect.store.query.change.Junction;
import de.cybenix.semspect.store.query.change.LiteralFilter;
import de.cybenix.semspect.store.query.change.MatchMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.rdf4j.model.Literal;
import org.eclipse.rdf4j.model.vocabulary.XSD;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * Emits query filters
 */
public class FilterQueryBuilder implements PropertyFilterVisitor<Optional<ChangeList>> {

    protected final DossierPresenter resolver;

    protected FilterQueryBuilder(DossierPresenter resolver) {
        this.resolver = resolver;
    }

    public Optional<ChangeList> buildFilter(FilterNode filter) {
        return filter.accept(this);
    }

    @Override
    public Optional<ChangeList> buildEmptyFilter(EmptyCondition nullFilterNode) {
        return Optional.empty();
    }

    @Override
    public Optional<ChangeList> buildAndFilter(FilterConjunction conjunctionFilterNode) {

        // Children that yield empty are dropped, and the changes of the rest are merged into one
        // flat ChangeList. If nothing remains, the conjunction returns empty rather than an empty
        // ChangeList.
        List<Change> changes = conjunctionFilterNode.stream().map(f -> f.accept(this)).map(o -> o.orElse(null)).filter(Objects::nonNull).flatMap(l -> l.getChanges().stream()).collect(Collectors.toList());
        if (!changes.isEmpty()) {
            return Optional.of(new ChangeList(changes));
        } else {
            return Optional.empty();
        }
    }

    /**
     * Target-wrapped conditions are handled by TargetFilterQueryBuilder, which overrides
     * buildComparisonFilter.
     */
    boolean isTargetFilter(PropertyCondition singlePropertyFilterNode) {
        PropertyDefinition definition = singlePropertyFilterNode.getDefinition();
        return definition.getLevel() instanceof TargetDefinition;
    }

    @Override
    public Optional<ChangeList> buildComparisonFilter(PropertyCondition singlePropertyFilterNode) {
        if (isTargetFilter(singlePropertyFilterNode)) {
            return Optional.empty();
        }
        ComparisonValue comparisonValue = singlePropertyFilterNode.getComparisonValue();
        // Resolved with includeLabel true, so an individual level maps to the individual marker
        // rather than to empty. orElseThrow fires only if resolution still comes back empty.
        String propertyIri = ExplorationQueries.resolveIri(singlePropertyFilterNode.getDefinition().getLevel(), true, resolver).orElseThrow();

        if (propertyIri.equals("http://www.semspect.de/numberOfPredecessors")) {
            // the predecessor count is filtered separately
            return Optional.empty();
        }

        Optional<ChangeList> filter = buildValueFilter(singlePropertyFilterNode.getDefinition(), comparisonValue);
        return filter.orElse(null) == null ? Optional.empty() : filter;
    }

    /**
     * Branches on whether ModelConverter maps the comparison to an operator. With an operator, the
     * value becomes a typed literal: date and dateTime literals take the date path, and anything
     * else becomes one Comparison. Without an operator, the relation marker yields no filter and
     * the individual marker becomes a case-insensitive substring match on the IRI. A LIKE
     * comparison becomes a case-insensitive substring match on the property's literal values, and
     * any other comparison throws IllegalArgumentException.
     */
    protected Optional<ChangeList> buildValueFilter(PropertyDefinition definition, ComparisonValue comparisonValue) {
        final String value = comparisonValue.getValue();
        final Optional<ComparisonOperator> operator = ModelConverter.toOperator(comparisonValue.getComparison());
        final String propertyIri = ExplorationQueries.resolveIri(definition.getLevel(), true, resolver).orElseThrow();

        Change change;

        if (operator.isPresent()) {
            final Literal literal = ModelConverter.toLiteral(definition, comparisonValue);

            final boolean isDateTime = literal.getDatatype().equals(XSD.DATETIME);
            final boolean isDate = literal.getDatatype().equals(XSD.DATE);
            Optional<ChangeList> dateFilter = buildDateFilter(isDateTime, isDate, literal, propertyIri, operator.get());
            if (dateFilter.isPresent()) {
                return dateFilter;
            }

            change = new Comparison(propertyIri, operator.get(), literal, false);
        } else {
            if (propertyIri.equals("http://www.semspect.de/relation")) {
                return Optional.empty();
            } else if (propertyIri.equals("http://www.semspect.de/individualIRI")) {
                change = new IriFilter(value, MatchMode.CONTAINS_SUBSTRING_CASE_INSENSITIVE, false);
            } else if (comparisonValue.getComparison().equals(FilterComparison.LIKE)) {
                change = new LiteralFilter(propertyIri, false, value, MatchMode.CONTAINS_SUBSTRING_CASE_INSENSITIVE);
            } else {
                throw new IllegalArgumentException("Comparison operator not supported: " + comparisonValue.getComparison());
            }
        }
        return Optional.of(new ChangeList(change));
    }

    /**
     * Returns empty for literals that are neither date nor dateTime, which tells the caller to
     * build a plain Comparison instead. Equality on a plain date becomes a day range. Every other
     * operator, including equality on a dateTime, compares against the value in both dateTime and
     * date form.
     */
    private static Optional<ChangeList> buildDateFilter(boolean isDateTime, boolean isDate, Literal literal, String property, ComparisonOperator operator) {
        if (!isDateTime && !isDate) {
            return Optional.empty();
        }
        if (operator.equals(ComparisonOperator.EQUAL) && literal.getDatatype().equals(XSD.DATE)) {
            // a date expression does not specify a time.
            // Hence, we approximate equality by a range around the day:
            LocalDate localDate = (LocalDate) XsdLiterals.parseValue(literal.toString());
            // The day is anchored at midnight UTC. The date is then printed again with the DATE
            // formatter, so the fallback literal uses that formatter's form.
            DateTime date = localDate.toLocalDateTime(new LocalTime(0, 0, 0)).toDateTime(DateTimeZone.UTC);
            ChangeList dayRange = buildDayRange(property, date);
            String stringDate = XsdLiterals.datatypeFormatters.get(DataType.DATE).print(localDate);
            Literal originalDateLiteral = BackendConstants.valueFactory.createLiteral(stringDate, XSD.DATE);
            // we also add a filter on the original date as a fallback.
            Comparison original = new Comparison(property, ComparisonOperator.EQUAL, originalDateLiteral, false);
            Junction junction = new Junction(dayRange, original);
            return Optional.of(new ChangeList(junction));
        }

        final DateTime date;
        final LocalDate time;
        // Either input becomes a DateTime and LocalDate pair: a dateTime keeps its own time and
        // contributes its local date, while a date is placed at midnight UTC. So a date D with
        // LESS_THAN yields one comparison against D at 00:00 UTC as a dateTime and one against D
        // as a date.
        if (isDateTime) {
            date = (DateTime) XsdLiterals.parseValue(literal.toString());
            time = date.toLocalDate();
        } else {
            time = (LocalDate) XsdLiterals.parseValue(literal.toString());
            date = time.toLocalDateTime(new LocalTime(0, 0, 0)).toDateTime(DateTimeZone.UTC);
        }

        // for dates within dateTime values, we filter once based on dateTime, on based on date for cases in which we might only have date.
        String stringDateTime = XsdLiterals.datatypeFormatters.get(DataType.DATE_TIME).print(date);
        String stringDate = XsdLiterals.datatypeFormatters.get(DataType.DATE).print(time);


        Comparison originalDateTime = new Comparison(property, operator, BackendConstants.valueFactory.createLiteral(stringDateTime, XSD.DATETIME), false);
        Comparison originalDate = new Comparison(property, operator, BackendConstants.valueFactory.createLiteral(stringDate, XSD.DATE), false);

        Junction junction = new Junction(originalDateTime, originalDate);
        return Optional.of(new ChangeList(junction));
    }

    /**
     * For a day D at 00:00 UTC, the bounds are D-1 00:00 and D+1 00:00, both exclusive, and both
     * comparisons go into one ChangeList.
     */
    private static ChangeList buildDayRange(String property, DateTime date) {
        DateTime nextDay = date.plusDays(1);
        DateTime previousDay = date.minusDays(1);
        String stringNext = XsdLiterals.datatypeFormatters.get(DataType.DATE_TIME).print(nextDay);
        String stringPrevious = XsdLiterals.datatypeFormatters.get(DataType.DATE_TIME).print(previousDay);

        final List<Change> changes = new ArrayList<>();

        // if DAY than
        // expanded filter: dateTime < (DAY + 1day) && dateTime > (day - 1 day)
        changes.add(new Comparison(property, ComparisonOperator.GREATER_THAN, BackendConstants.valueFactory.createLiteral(stringPrevious, XSD.DATETIME), false));
        changes.add(new Comparison(property, ComparisonOperator.LESS_THAN, BackendConstants.valueFactory.createLiteral(stringNext, XSD.DATETIME), false));
        return new ChangeList(changes);
    }

    @Override
    public Optional<ChangeList> buildPropertyListFilter(PropertyListCondition multiPropertyFilterNode) {
        // Every definition is checked against the same comparison value, and all resulting changes
        // are grouped in one Junction. The definitions go straight to buildValueFilter, without
        // the target and predecessor-count checks of buildComparisonFilter.
        final List<Change> changes = new ArrayList<>(multiPropertyFilterNode.getDefinitions().size());
        multiPropertyFilterNode.getDefinitions().forEach(d -> buildValueFilter(d, multiPropertyFilterNode.getComparisonValue()).ifPresent(c -> changes.addAll(c.getChanges())));
        if (changes.isEmpty()) {
            return Optional.empty();
        }
        Junction junction = new Junction(changes);
        return Optional.of(new ChangeList(junction));
    }

}
