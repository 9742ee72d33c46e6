/*
 * Turns property filters into Cypher boolean expressions over one property container, a node or a
 * structure given at construction. It visits on two levels. The filter visits decide how
 * sub-filters combine: compound filters by AND, multi-value filters by OR across properties, and
 * empty filters to nothing. The property-id visits resolve each property to the expression that
 * reads it, through RelationHelper or the supplied predecessor-count column. createDossierFilter
 * joins the two levels, wrapping list-valued properties in an ANY over their elements, and the
 * comparison helpers then build the string, date or number test from the condition.
 */
package de.cybenix.semspect.server.neo4japp.dossierquery;

import de.cybenix.semspect.server.core.action.FilterPatterns;
import de.cybenix.semspect.server.core.dossier.DossierDefinitionMapper;
import de.cybenix.semspect.server.core.exception.InvalidFilterValueException;
import de.cybenix.semspect.server.core.b.UnsupportedQueryException;
import de.cybenix.semspect.server.core.model.DatabasePropertyId;
import de.cybenix.semspect.server.core.model.dossier.DossierValueType;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.DateTimeType;
import de.cybenix.semspect.server.core.model.dossier.definition.DirectPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierDefinitionIds;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyType;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyVisitor;
import de.cybenix.semspect.server.core.model.dossier.definition.NamedPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.PredecessorCountId;
import de.cybenix.semspect.server.core.model.dossier.definition.RelationDossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.StorageType;
import de.cybenix.semspect.server.core.model.dossier.definition.UnsupportedPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.UnsupportedValueId;
import de.cybenix.semspect.server.core.model.propertyfilter.CompoundFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.DossierPropertyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.EmptyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterComparison;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterCondition;
import de.cybenix.semspect.server.core.model.propertyfilter.MultiValueFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PatternCondition;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilterVisitor;
import de.cybenix.semspect.server.core.service.dossier.property.DossierPropertyStore;
import de.cybenix.semspect.server.neo4japp.model.DatabaseType;
import de.cybenix.semspect.server.neo4japp.query.cypher.AliasedExpression;
import de.cybenix.semspect.server.neo4japp.query.cypher.BooleanExpression;
import de.cybenix.semspect.server.neo4japp.query.cypher.CollectedValue;
import de.cybenix.semspect.server.neo4japp.query.cypher.Conjunction;
import de.cybenix.semspect.server.neo4japp.query.cypher.Disjunction;
import de.cybenix.semspect.server.neo4japp.query.cypher.Expression;
import de.cybenix.semspect.server.neo4japp.query.cypher.ListExpression;
import de.cybenix.semspect.server.neo4japp.query.cypher.LiteralType;
import de.cybenix.semspect.server.neo4japp.query.cypher.LiteralValue;
import de.cybenix.semspect.server.neo4japp.query.cypher.ProjectionItem;
import de.cybenix.semspect.server.neo4japp.query.cypher.PropertyContainer;
import de.cybenix.semspect.server.neo4japp.query.cypher.QueryFactory;
import de.cybenix.semspect.server.neo4japp.query.cypher.Structure;
import de.cybenix.semspect.server.neo4japp.query.cypher.Variable;
import de.cybenix.semspect.server.neo4japp.data.RelationHelper;
import de.cybenix.utils.common.tuple.Pair;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;

import javax.annotation.Nullable;

import org.tinylog.Logger;

public class PropertyFilterBuilder implements DossierPropertyVisitor, PropertyFilterVisitor {

    final QueryFactory factory;
    /**
     * Node or structure whose properties are read; connection and relation properties require it
     * to be a structure.
     */
    private final PropertyContainer propertyContainer;
    /**
     * May be null; only predecessor-count properties read it, and they fail when it is absent.
     */
    private final ProjectionItem predecessorCountColumn;
    private final DossierPropertyStore dossierPropertyStore;


    PropertyFilterBuilder(DossierPropertyStore dossierPropertyStore, QueryFactory factory, PropertyContainer propertyContainer,
            @Nullable ProjectionItem predecessorCountColumn ) {
        this.dossierPropertyStore = dossierPropertyStore;
        this.factory = factory;
        this.propertyContainer = propertyContainer;
        this.predecessorCountColumn = predecessorCountColumn;
    }

    public Optional<BooleanExpression> createFilters (Collection<PropertyFilter> propertyFilter) {
        // Filters that produce no expression are dropped, and the rest are ANDed into a single
        // optional expression.
        return propertyFilter.stream().map(this::createFilter).filter(Optional::isPresent).map(Optional::get).collect(Conjunction.toConjunction());
    }

    public Optional<BooleanExpression> createFilter (PropertyFilter propertyFilter) {
        Logger.debug("Creating filter {} for propertyContainer {}", propertyFilter, propertyContainer);

        return applyFilter(propertyFilter);
    }

    @Override
    public Optional<BooleanExpression> applyFilter (PropertyFilter propertyFilter) {
        return propertyFilter.accept(this);
    }

    @Override
    public Optional<BooleanExpression> visitEmptyFilter(EmptyFilter emptyFilter) {
        Logger.debug("Nothing to do for empty filter.");
        // Contributes nothing, so it drops out of the surrounding AND.
        return Optional.empty();
    }

    @Override
    public Optional<BooleanExpression> visitCompoundFilter(CompoundFilter compound) {
        Logger.debug("Processing Compound filter {}", compound);

        // Nested filters are visited with this same builder, so they read the same container and
        // count column.
        return compound.stream().map(filter -> filter.accept(this)).filter(Optional::isPresent).map(Optional::get).collect(Conjunction.toConjunction());

    }

    @Override
    public Optional<BooleanExpression> visitDossierPropertyFilter(DossierPropertyFilter filter) {
        Logger.debug("Processing dossierProperty filter {}", filter);
        final FilterCondition comparison = filter.getCondition();
        // Always present: every property filter either yields an expression or throws.
        return Optional.of(createDossierFilter(filter.getProperty(), comparison));
    }

    @Override
    public Optional<BooleanExpression> visitMultiValueFilter(MultiValueFilter multiValueFilter) {
        // Each listed property is tested against the one shared condition and the tests are ORed,
        // so a match on any property satisfies the filter.
        return multiValueFilter.getProperties().stream()
                .map(filter -> createDossierFilter(filter, multiValueFilter.getCondition()))
                .collect(Disjunction.toDisjunction());
    }

    private BooleanExpression createDossierFilter(DossierPropertyDefinition property, FilterCondition comparison) {

        final DossierPropertyType type = property.getType();
        final boolean containsArray = RelationHelper.containsArray(type);
        final boolean containsVector = RelationHelper.containsVector(type);
        // The property id is resolved first. An array- or vector-typed property whose expression
        // is not already a CollectedValue is tested element by element, while a CollectedValue or
        // a scalar is compared as a whole.
        final Expression argument = visitPropertyValue(property.getId());
        if ((containsArray || containsVector) && !(argument instanceof CollectedValue)) {
            // build main query using the expression:
            return createTypedFilter(argument, comparison, property.getType());

        } else {
            // create standard query:
            return createComparisonFilter(argument, comparison, property.getType());
        }

    }

    private BooleanExpression createTypedFilter(Expression argument, FilterCondition comparison, DossierPropertyType type) {
        // The element variable is always named "var". Vector properties first pass through a CASE
        // with one branch per list-element DatabaseType, each applying its converter, and the ANY
        // runs over that CASE result; array properties are iterated directly, so their expression
        // must be a ListExpression.
        Variable indexedObject = factory.variable("var");

        if (RelationHelper.containsVector(type)) {
            var filter = factory.caseOf(
                    Arrays.stream(DatabaseType.values()).filter(DatabaseType::isListElementType).map(dataType -> createDatabaseTypeFilter(dataType, argument)).toList(),
                    argument);
            return factory.anyInCase(indexedObject, filter, createComparisonFilter(indexedObject, comparison, type));
        } else {
            return factory.any(indexedObject, (ListExpression)argument, createComparisonFilter(indexedObject, comparison, type));
        }
    }

    private BooleanExpression createComparisonFilter(Expression expression, FilterCondition filter, DossierPropertyType type) {
        // comparisons that need no value:
        if (filter.getComparison().equals(FilterComparison.NO_VALUE)) {
            return factory.hasNoValue(expression);
        } else if (filter.getComparison().equals(FilterComparison.ANY_VALUE)) {
            return factory.hasValue(expression);
        }

        return switch (filter.getValueType()) {
            case STRING -> createStringFilter(expression, filter, type);
            case DATE -> createDateFilter(expression, filter, type);
            case NUMBER -> createNumberFilter(expression, filter);
        };
    }

    @Override
    public Expression visitPropertyValue(DossierDefinitionIds propertyId) {
        return propertyId.accept(this);
    }

    @Override
    public Expression visitUnsupported(UnsupportedPropertyId propertyId) {
        // Ids without a query form abort the whole filter construction.
        throw new UnsupportedQueryException();
    }

    @Override
    public Expression visitDirectProperty(DirectPropertyId propertyId) {
        // Direct, named and database-type ids are all read from the container through
        // RelationHelper.
        return RelationHelper.buildQuery(propertyId, propertyContainer, factory, dossierPropertyStore);
    }

    @Override
    public Expression visitPredecessorCount(PredecessorCountId propertyId) {
        if (predecessorCountColumn == null ) {
            throw new UnsupportedQueryException("predecessor count column was not set");
        }
        // An aliased column is referenced by its alias, e.g. count(n) AS n_count is read as
        // n_count, since the WHERE follows the WITH that defines it; a plain Variable is used as
        // it is.
        if (predecessorCountColumn instanceof AliasedExpression aliased) {
            return aliased.getAlias();
        } else if (predecessorCountColumn instanceof Variable variable) {
            return variable;
        }
        throw new UnsupportedQueryException("Unsupported type for predecessor count column");
    }

    @Override
    public Expression visitUnsupportedValue(UnsupportedValueId propertyId) {
        throw new UnsupportedQueryException();
    }

    @Override
    public Expression visitNamedProperty(NamedPropertyId propertyId) {
        return RelationHelper.buildQuery(propertyId, propertyContainer, factory, dossierPropertyStore);
    }

    @Override
    public Expression visitDatabaseType(DatabasePropertyId type) {
        return RelationHelper.buildQuery(type, propertyContainer, factory, dossierPropertyStore);
    }

    @Override
    public Expression visitConnectionProperty(ConnectionDossierPropertyId dossierPropertyId) {
        final Structure structure = propertyContainer.asStructure(() -> new UnsupportedQueryException("Can't add relationDossierProperty on object of type " + propertyContainer.getClass()));
        // The side comes from the property store. LEFT_OBJECT and RIGHT_OBJECT read the target
        // property on the structure's endpoints, and RELATION reads it on the structure itself.
        switch (dossierPropertyStore.getSide(dossierPropertyId)) {
            case LEFT_OBJECT:
                return RelationHelper.buildQuery(dossierPropertyStore.getTargetProperty(dossierPropertyId), structure.getLeft(), factory,
                        dossierPropertyStore);

            case RIGHT_OBJECT:
                return RelationHelper.buildQuery(dossierPropertyStore.getTargetProperty(dossierPropertyId), structure.getRight(), factory,
                        dossierPropertyStore);
            case RELATION:
                return RelationHelper.buildQuery(dossierPropertyStore.getTargetProperty(dossierPropertyId), structure, factory, dossierPropertyStore);
            default:
                throw new IncompatibleClassChangeError();
        }
    }

    @Override
    public Expression visitRelationProperty(RelationDossierProperty dossierProperty) {
        final Structure structure = propertyContainer.asStructure(() -> new UnsupportedQueryException("Can't add relationDossierProperty on object of type " + propertyContainer.getClass()));
        // Works like connection properties, but the side and the target property come from the
        // property itself rather than from the store.
        switch (dossierProperty.getSide()) {
            case LEFT_OBJECT:
                return RelationHelper.buildQuery(dossierProperty.getTargetProperty(), structure.getLeft(), factory, dossierPropertyStore);

            case RIGHT_OBJECT:
                return  RelationHelper.buildQuery(dossierProperty.getTargetProperty(), structure.getRight(), factory, dossierPropertyStore);
            case RELATION:
                return RelationHelper.buildQuery(dossierProperty.getTargetProperty(), structure, factory, dossierPropertyStore);
            default:
                throw new IncompatibleClassChangeError();
        }
    }

    @Override
    public Expression visitDossierDefinition(DossierDefinition definition) {
        // Maps the definition to a property value and dispatches again, so it resolves like any
        // other id.
        return visitPropertyValue(DossierDefinitionMapper.toPropertyValue(definition));
    }

    private BooleanExpression createStringFilter(Expression expression, FilterCondition filter, DossierPropertyType valueType) {
        // introduce new variable
        Expression variableExpression = expression;
        boolean convertedToString = false;
        // Only DATETIME properties are resolved; whether they were formatted to text decides the
        // extra null check below.
        if (valueType.getValueType() == DossierValueType.DATETIME ) {
            final DateTimeType datetimeDefinition =
                    valueType.as(DateTimeType.class);

            final StorageType type = datetimeDefinition.getStorageType();
            final var result = resolveDateTime(expression, type);
            variableExpression = result.first();
            convertedToString = result.second();
        }

        String pattern;
        // A LIKE becomes a regex with [\s\S]* on both sides, which also spans line breaks, so the
        // quoted value may occur anywhere in the text; other comparisons use the raw value, still
        // typed as a REGEX literal.
        if (filter.getComparison() == FilterComparison.LIKE ) {
            // construct regex expression:
            pattern = "[\\s\\S]*" + FilterPatterns.quote((PatternCondition) filter) + "[\\s\\S]*";
        }else {
            pattern = filter.getValue();
        }

        final BooleanExpression filterExpr = createValueFilter(variableExpression, filter, factory.literal((Object) pattern, LiteralType.REGEX));
        // Only formatted values get this extra NOT NULL check, placed on the unformatted
        // expression and ANDed before the comparison.
        if (convertedToString) {
            // is not null
            return factory.and(factory.isNotNull(expression), filterExpr);
        }
        return filterExpr;
    }

    private BooleanExpression createDateFilter (Expression expression, FilterCondition filter, DossierPropertyType valueType) {
        // Date comparisons are built by DateFilter, which receives this builder, the condition and
        // the expression.
        return new DateFilter(this, filter, expression).create(valueType);
    }

    private Pair<Expression, Boolean> resolveDateTime(Expression expression,
            StorageType storageType) {
        // check if the neo4j type has changed:
        final DatabaseType declaredType = storageType.as(DatabaseType.class);
        // A converted type, when one is set, overrides the declared one. LOCAL_DATE_TIME and
        // ZONED_DATE_TIME are formatted with the factory's date format and flagged true;
        // LOCAL_DATE is kept unchanged and flagged false; any other type is rejected.
        DatabaseType type = declaredType.getConvertedType().orElse(declaredType);

        if (type == DatabaseType.LOCAL_DATE_TIME || type == DatabaseType.ZONED_DATE_TIME) {
            return Pair.of(factory.formatDate(factory.list(expression, factory.dateFormat())), true);
        } else if (type == DatabaseType.LOCAL_DATE) {
            return Pair.of(expression, false);
        }
        else {
            throw new UnsupportedQueryException("Unsupported databaseType for date filter. DatabaseType " + type);
        }

    }

    private BooleanExpression createNumberFilter(Expression type, FilterCondition filter) {
        try {
            // The value is parsed as a BigDecimal, so "1e3" and "-0.5" are accepted, while "abc"
            // raises NumberFormatException, which is reported as InvalidFilterValueException.
            return createValueFilter(type, filter, factory.numberLiteral(new BigDecimal(filter.getValue())));
        } catch (NumberFormatException e) {
            throw new InvalidFilterValueException(e);
        }
    }

    private BooleanExpression createValueFilter(Expression type, FilterCondition filter, LiteralValue value) {
        // LIKE matches against the text form of the expression, so non-string values can also be
        // pattern-matched; any comparison outside the listed ones is rejected.
        return switch (filter.getComparison()) {
            case LIKE -> factory.matchesRegex(factory.toText(type), value);
            case LT -> factory.lessThan(type, value);
            case GT -> factory.greaterThan(type, value);
            case EQ -> factory.equalTo(type, value);
            case NO_VALUE -> factory.hasNoValue(type);
            case ANY_VALUE -> factory.hasValue(type);
            default -> throw new UnsupportedQueryException(filter.getComparison());
        };

    }

    private Pair<Expression, ProjectionItem>  createDatabaseTypeFilter(DatabaseType dataType, Expression expression) {

        // Pairs the type test for one database type with a call to its converter function, forming
        // one branch of the CASE built for vector properties.
        return Pair.of(factory.isOfType(expression, dataType.getCypherType()), factory.functionCall(dataType.getConverterFunction()));
    }
}
