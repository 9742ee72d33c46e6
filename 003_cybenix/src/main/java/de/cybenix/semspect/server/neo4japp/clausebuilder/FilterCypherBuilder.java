/*
 * Translates property filters into Cypher predicates over one node or relationship pattern and,
 * where needed, a predecessor-count column. It visits two hierarchies. Filter visits turn AND
 * groups into conjunctions, definition sets into disjunctions, and value filters into single
 * predicates; property visits turn each filtered property into the Cypher expression it is
 * compared on. A value filter then picks a null check, a string regex or comparison, a date
 * comparison or a numeric comparison from the condition, wrapped in a list quantifier when the
 * property holds arrays. Filters that produce no predicate, such as empty filters, are left out of
 * the combination.
 */
package de.cybenix.semspect.server.neo4japp.clausebuilder;

import de.cybenix.semspect.server.core.mapping.SingleHitFilter;
import de.cybenix.semspect.server.core.util.Definitions;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.error.BadRequestException;
import de.cybenix.semspect.server.core.exception.InternalException;
import de.cybenix.semspect.server.core.model.Dossier;
import de.cybenix.semspect.server.core.model.dossier.DossierValueType;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.SingleValueDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyVisitor;
import de.cybenix.semspect.server.core.model.dossier.definition.EmptyDossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.MultiDossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectIdDossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectLabelDossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectPredecessorCountDossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.model.dossier.definition.RewrittenConnectionPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.TypeDossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.UndefinableDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierValueDefinition;
import de.cybenix.semspect.server.core.model.propertyfilter.EmptyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterComparison;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterCondition;
import de.cybenix.semspect.server.core.model.propertyfilter.AndFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilterVisitor;
import de.cybenix.semspect.server.core.model.propertyfilter.DefinitionSetFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.FlaggedFilterCondition;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyValueFilter;
import de.cybenix.semspect.server.neo4japp.cypher.AliasedExpression;
import de.cybenix.semspect.server.neo4japp.cypher.AndPredicate;
import de.cybenix.semspect.server.neo4japp.cypher.CypherFactory;
import de.cybenix.semspect.server.neo4japp.cypher.Expression;
import de.cybenix.semspect.server.neo4japp.cypher.Expression2;
import de.cybenix.semspect.server.neo4japp.cypher.IdFunction;
import de.cybenix.semspect.server.neo4japp.cypher.ListExpression;
import de.cybenix.semspect.server.neo4japp.cypher.OrPredicate;
import de.cybenix.semspect.server.neo4japp.cypher.Predicate2;
import de.cybenix.semspect.server.neo4japp.cypher.QuotedName;
import de.cybenix.semspect.server.neo4japp.cypher.RelationshipPattern;
import de.cybenix.semspect.server.neo4japp.cypher.ValueExpression;
import de.cybenix.semspect.server.neo4japp.cypher.ValueFormat;
import de.cybenix.semspect.server.neo4japp.cypher.VariableBearing;
import de.cybenix.semspect.server.neo4japp.model.ValueType;
import de.cybenix.semspect.server.neo4japp.query.DirectionPatterns;
import de.cybenix.utils.pair.Pair;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Optional;

import javax.annotation.Nullable;

import org.tinylog.Logger;


public class FilterCypherBuilder implements DossierPropertyVisitor, PropertyFilterVisitor {
    private final DossierPropertyStore dossierRepository;
    final CypherFactory factory;
    /**
     * The pattern every property expression is built on; connection properties also require it to
     * be a relationship pattern.
     */
    private final VariableBearing propertyContainer;
    /**
     * Nullable; only predecessor-count properties read it, and they fail with an InternalException
     * when it is null.
     */
    private final Expression predecessorCountColumn;


    FilterCypherBuilder(final DossierPropertyStore dossierRepository,
                        final CypherFactory factory,
                        final VariableBearing propertyContainer,
                        @Nullable final Expression predecessorCountColumn) {
        this.dossierRepository = dossierRepository;
        this.factory = factory;
        this.propertyContainer = propertyContainer;
        this.predecessorCountColumn = predecessorCountColumn;
    }

    /**
     * Translates each filter independently and joins the present results with AND.
     */
    public Optional<Predicate2> createFilters(final Collection<PropertyFilter> filters) {
        return filters.stream()
                      .map(this::createFilter)
                      .filter(Optional::isPresent)
                      .map(Optional::get)
                      .collect(AndPredicate.collector());
    }


    public Optional<Predicate2> createFilter(final PropertyFilter filter) {
        Logger.debug("Creating filter {} for propertyContainer {}", filter, propertyContainer);
        return acceptFilter(filter);
    }


    /**
     * The visitor returns Object. Every filter visit method here returns an Optional of a
     * predicate, which this unchecked cast relies on.
     */
    public Optional<Predicate2> acceptFilter(final PropertyFilter filter) {
        return (Optional<Predicate2>) filter.accept(this);
    }



    /**
     * An empty filter contributes no predicate, so it vanishes from any surrounding AND.
     */
    public Optional<Predicate2> emptyFilter(final EmptyFilter filter) {
        Logger.debug("Nothing to do for empty filter.");
        return Optional.empty();
    }

    /**
     * Members are visited recursively through the same visitor, so nested groups and other filter
     * kinds are handled alike; members without a predicate are skipped.
     */
    public Optional<Predicate2> filterGroup(final AndFilter group) {
        Logger.debug("Processing Compound filter {}", group);
        return group.stream()
                    .map(filter -> (Optional<Predicate2>) filter.accept(this))
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .collect(AndPredicate.collector());
    }

    /**
     * Never returns an empty Optional; problems with the condition surface as exceptions instead.
     */
    public Optional<Predicate2> propertyFilterTerm(final PropertyValueFilter term) {
        Logger.debug("Processing dossierProperty filter {}", term);
        final FilterCondition data = term.getCondition();
        return Optional.of(termPredicate(term.getDefinition(), data));

    }

    /**
     * Applies the same condition to every definition in the set and ORs the results, so a row
     * matches when any one of those columns satisfies it.
     */
    public Optional<Predicate2> multiColumnFilter(final DefinitionSetFilter filter) {
        return filter.getDefinitions()
                     .stream()
                     .map(definition -> termPredicate(definition, filter.getOptions()))
                     .collect(OrPredicate.collector());
    }

    /**
     * Array-valued properties are tested element by element through a list quantifier, except when
     * the expression is an id function, which is compared directly.
     */
    private Predicate2 termPredicate(final DossierPropertyDescriptor definition,
                                     final FilterCondition data
    ) {
        final boolean containsArray = DirectionPatterns.containsArrayAttribute(definition.getValueDefinition());
        final Expression2 p = toExpression(definition.getProperty());
        if (containsArray && !(p instanceof IdFunction)) {
            return quantifiedFilter(p, data, definition.getValueDefinition());
        } else {
            return valueFilter(p, data, definition.getValueDefinition());
        }

    }



    /**
     * Binds each list element to the identifier var and tests it with the same value predicate a
     * scalar property would get. The cast requires the expression of an array property to be a
     * ListExpression.
     */
    private Predicate2 quantifiedFilter(final Expression2 p, final FilterCondition data,
                                        final DossierValueDefinition representation) {
        final QuotedName var = factory.identifier("var");
        return factory.quantifiedList(var,
                                      (ListExpression) p,
                                      valueFilter(var, data, representation)
        );
    }





    /**
     * NO_VALUE and ANY_VALUE are settled by null checks before the value type is consulted, so
     * they work for every type and never parse the filter value.
     */
    private Predicate2 valueFilter(final Expression2 p, final FilterCondition data, final DossierValueDefinition representation) {
        if (data.getComparison()
                .equals(FilterComparison.NO_VALUE)) {
            return factory.nullCheck(p);
        } else if (data.getComparison().equals(FilterComparison.ANY_VALUE)) {
            return factory.isNotNull(p);
        }
        // Any value type other than string, date and number is an internal error.
        switch (data.getType()) {
            case STRING:
                return stringFilter(p, data, representation);
            case DATE:
                return dateFilter(p, data, representation);
            case NUMBER:
                return numberFilter(p, data);
            default:
                throw new InternalException();
        }
    }

    /**
     * A date-time column filtered as text is first turned into a zoned date-time, so the regex or
     * comparison runs on the converted value.
     */
    private Predicate2 stringFilter(final Expression2 p, final FilterCondition data,
                                    final DossierValueDefinition representation) {
        Expression2 q;
        boolean converted;
        if (representation.getValueType() == DossierValueType.DATETIME) {
            final Pair<Expression2, Boolean> operand = dateOperand(
                    p,
                                                                  representation.castTo(
                                                                                            SingleValueDefinition.class)
                                                                                  .getSingleValue());
            q = operand.key();
            converted = operand.value();
        } else {
            q = p;
            converted = false;
        }
        String value;
        // For LIKE the built pattern is wrapped in [\s\S]* on both sides, which matches any
        // characters including line breaks. Because a Cypher regex must match the whole value,
        // this lets the pattern occur anywhere in it.
        if (data.getComparison() == FilterComparison.LIKE) {
            value = "[\\s\\S]*" + SingleHitFilter.buildPattern((FlaggedFilterCondition) data) + "[\\s\\S]*";

        } else {
            value = data.getValue();
        }
        Predicate2 regexp = comparisonFilter(q,
                                             data,
                                             factory.literalValue((Object) value, ValueFormat.REGEX)
        );
        // coalesce substitutes the current date-time for a missing value, so without this null
        // check on the original column a missing value could match as if it were now.
        if (converted) {
            return factory.andPredicate(factory.isNotNullExpression(p), regexp);
        }
        return regexp;
    }

    /**
     * Date comparisons are built entirely by DateFilterBuilder from this builder, the condition
     * and the operand.
     */
    private Predicate2 dateFilter(final Expression2 p, final FilterCondition data,
                                  final DossierValueDefinition representation) {
        return new DateFilterBuilder(this, data, p).build(representation);
    }

    /**
     * Returns the expression a date filter value is compared with.
     *
     * @param p the original column
     * @param definition the value databaseType of the column
     * @return the expression to compare, and whether it was converted
     * into a zoned date-time
     */
    private Pair<Expression2, Boolean> dateOperand(final Expression2 p,
                                                   final UndefinableDefinition definition
    ) {
        // A list type is reduced to its element type, so a list of local date-times is treated
        // like a single local date-time.
        ValueType type = definition.castTo(ValueType.class);
        type = type.getElementType().orElse(type);
        // Date-time values are converted into zoned date-times
        if (type == ValueType.LOCAL_DATE_TIME || type == ValueType.ZONED_DATE_TIME) {
            // A null column is replaced by the current date-time before the conversion;
            // stringFilter pairs this with a not-null check on the original column.
            return Pair.of(factory.zonedDateTime(factory.coalesce(p, factory.currentDateTime())), true);
        } else if (type == ValueType.LOCAL_DATE) {
            // Plain dates are compared without conversion
            return Pair.of(p, false);
        } else {
            // Any other value type cannot serve as a date operand.
            throw new InternalException("Unsupported databaseType for date filter." + " DatabaseType " + type);
        }

    }


    /**
     * The filter value is parsed exactly as a BigDecimal. Malformed text such as 12,5 raises
     * NumberFormatException, which is reported as a bad request rather than an internal error.
     */
    private Predicate2 numberFilter(final Expression2 p, final FilterCondition data) {
        try {
            return comparisonFilter(p, data, factory.numberLiteral(new BigDecimal(data.getValue())));
        } catch (NumberFormatException e) {
            throw new BadRequestException(e);
        }
    }

    /**
     * LIKE matches the string form of the operand against the regex literal; LT, GT and EQ compare
     * the operand directly with the literal.
     */
    private Predicate2 comparisonFilter(final Expression2 p, final FilterCondition data, final ValueExpression q) {
        switch (data.getComparison()) {
            case LIKE:
                return factory.regexMatch(factory.toStringOf(p), q);
            case LT:
                return factory.lessThan(p, q);
            case GT:
                return factory.greaterThan(p, q);
            case EQ:
                return factory.equalsPredicate(p, q);
            case NO_VALUE:
                return factory.nullCheck(p);
            case ANY_VALUE:
                return factory.isNotNull(p);
            default:
                throw new InternalException();
        }
    }

    /**
     * Dispatches through the property's accept to the overload for its concrete type; each
     * property visit method here returns an Expression2 or throws.
     */
    public Expression2 toExpression(final DossierProperty property) {
        return (Expression2) property.accept(this);
    }

    /**
     * Empty properties cannot be filtered on and always raise InternalException.
     */
    public Expression2 toExpression(final EmptyDossierProperty property) {
        throw new InternalException();
    }

    /**
     * Object ids are resolved by DirectionPatterns against the property container.
     */
    public Expression2 toExpression(final ObjectIdDossierProperty property) {
        return DirectionPatterns.buildPattern(property, propertyContainer, factory, dossierRepository);
    }

    /**
     * Filters refer to the count column by name. An aliased count such as a distinct count AS
     * p_count is referenced as p_count, a bare quoted name is used as it is, and any other
     * expression is rejected.
     */
    public Expression2 toExpression(final ObjectPredecessorCountDossierProperty property) {
        if (predecessorCountColumn == null) {
            throw new InternalException("predecessor count column was not set");
        }
        if (predecessorCountColumn instanceof AliasedExpression) {
            return ((AliasedExpression) predecessorCountColumn).getAlias();
        }
        if (predecessorCountColumn instanceof QuotedName) {
            return (Expression2) predecessorCountColumn;
        }
        throw new InternalException("Unsupported type for predecessor count column");
    }

    /**
     * Type properties cannot be filtered on and always raise InternalException.
     */
    public Expression2 toExpression(final TypeDossierProperty property) {
        throw new InternalException();
    }

    /**
     * Object labels are resolved by DirectionPatterns against the property container, like object
     * ids.
     */
    public Expression2 toExpression(final ObjectLabelDossierProperty property) {
        return DirectionPatterns.buildPattern(property, propertyContainer, factory, dossierRepository);
    }

    /**
     * A dossier is also turned into an expression by DirectionPatterns on the property container.
     */
    public Expression2 toExpression(final Dossier direction) {
        return DirectionPatterns.buildPattern(direction, propertyContainer, factory, dossierRepository);
    }


    /**
     * The container must be a relationship. The store decides whether the value lies on its start
     * node, on its end node or on the relationship itself, and the stored value is then built on
     * that element.
     */
    public Expression2 toExpression(final ConnectionDossierPropertyId property) {
        final RelationshipPattern relation = propertyContainer.asRelationship(
                () -> new InternalException("Can't add relationDossierProperty " + "on object " + "of " + "type " + propertyContainer.getClass()));
        switch (dossierRepository.getTarget(property)) {
            case LEFT_OBJECT:
                return DirectionPatterns.buildPattern(dossierRepository.getValue(property),
                                                      relation.getStartNode(),
                                                      factory,
                                                      dossierRepository
                );
            case RIGHT_OBJECT:
                return DirectionPatterns.buildPattern(dossierRepository.getValue(property),
                                                      relation.getEndNode(),
                                                      factory,
                                                      dossierRepository
                );
            case RELATION:
                return DirectionPatterns.buildPattern(dossierRepository.getValue(property),
                                                      relation,
                                                      factory,
                                                      dossierRepository
                );
            default:
                throw new InternalException("Unknown enum constant " + dossierRepository.getTarget(
                        property));
        }

    }


    /**
     * Works like the connection case, but the target kind and the property to build come from the
     * rewritten property instead of the store.
     */
    public Expression2 toExpression(final RewrittenConnectionPropertyId property) {
        final RelationshipPattern relation = propertyContainer.asRelationship(
                () -> new InternalException("Can't add relationDossierProperty " + "on object " + "of " + "type " + propertyContainer.getClass()));
        switch (property.getTargetKind()) {
            case LEFT_OBJECT:
                return DirectionPatterns.buildPattern(property.getRewrittenProperty(),
                                                      relation.getStartNode(),
                                                      factory,
                                                      dossierRepository
                );
            case RIGHT_OBJECT:
                return DirectionPatterns.buildPattern(property.getRewrittenProperty(),
                                                      relation.getEndNode(),
                                                      factory,
                                                      dossierRepository
                );
            case RELATION:
                return DirectionPatterns.buildPattern(property.getRewrittenProperty(),
                                                      relation,
                                                      factory,
                                                      dossierRepository
                );
            default:
                throw new InternalException("Unknown enum constant " + dossierRepository.getTarget(
                        property));
        }

    }

    /**
     * A multi property is filtered through its minimal definition, re-entering toExpression with
     * that property.
     */
    public Expression2 toExpression(final MultiDossierProperty property) {
        return toExpression(Definitions.minimalDefinition(property));
    }


    /**
     * Filter visits forward to the typed handlers above and return their Optional results.
     */
    @Override
    public Object visitDefinitionSet(final DefinitionSetFilter multiColumnFilter) {
        return multiColumnFilter(multiColumnFilter);
    }

    @Override
    public Object visitValue(final PropertyValueFilter propertyFilterTerm) {
        return propertyFilterTerm(propertyFilterTerm);
    }

    @Override
    public Object visitConjunction(final AndFilter filterGroup) {
        return filterGroup(filterGroup);
    }

    @Override
    public Object visitEmpty(final EmptyFilter emptyFilter) {
        return emptyFilter(emptyFilter);
    }

    /**
     * A rewritten filter is translated by dispatching it again through acceptFilter.
     */
    @Override
    public Object visitRewritten(final PropertyFilter propertyFilter) {
        return acceptFilter(propertyFilter);
    }


    /**
     * Property visits forward to the matching toExpression overload and return its Expression2.
     */
    @Override
    public Object visitMulti(final MultiDossierProperty multiProperty) {
        return toExpression(multiProperty);
    }

    @Override
    public Object visitRewritten(final RewrittenConnectionPropertyId rewrittenProperty) {
        return toExpression(rewrittenProperty);
    }

    @Override
    public Object visitConnectionId(final ConnectionDossierPropertyId connectionDossierProperty) {
        return toExpression(connectionDossierProperty);
    }

    @Override
    public Object visitModel(final Dossier id) {
        return toExpression(id);
    }

    @Override
    public Object visitObjectLabel(final ObjectLabelDossierProperty property) {
        return toExpression(property);
    }

    @Override
    public Object visitType(final TypeDossierProperty property) {
        return toExpression(property);
    }

    @Override
    public Object visitPredecessorCount(final ObjectPredecessorCountDossierProperty property) {
        return toExpression(property);
    }

    @Override
    public Object visitObjectId(final ObjectIdDossierProperty objectProperty) {
        return toExpression(objectProperty);
    }

    @Override
    public Object visitEmpty(final EmptyDossierProperty property) {
        return toExpression(property);
    }

    @Override
    public Object visitProperty(final DossierProperty property) {
        return toExpression(property);
    }




}
