package de.cybenix.semspect.server.neo4japp.clausebuilder;

import de.cybenix.semspect.server.core.exception.InternalException;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierValueDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.SingleValueDefinition;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterCondition;
import de.cybenix.semspect.server.neo4japp.cypher.CypherFactory;
import de.cybenix.semspect.server.neo4japp.cypher.Expression2;
import de.cybenix.semspect.server.neo4japp.cypher.Predicate2;
import de.cybenix.semspect.server.neo4japp.cypher.ValueFormat;
import de.cybenix.semspect.server.neo4japp.model.ValueType;

/**
 * Builds the predicate of a date filter on one column. The column and the filter value are
 * compared as calendar dates, so a date-time value matches on the day it falls on. The filter
 * value is passed as a query parameter.
 */
class DateFilterBuilder {

    private final FilterCypherBuilder builder;
    private final FilterCondition data;
    private final Expression2 column;

    DateFilterBuilder(FilterCypherBuilder builder, FilterCondition data, Expression2 column) {
        this.builder = builder;
        this.data = data;
        this.column = column;
    }

    Predicate2 build(DossierValueDefinition representation) {
        final CypherFactory factory = builder.factory;
        final Expression2 operand = dateOf(factory, representation);
        final Expression2 value = factory.dateOf(factory.literalValue((Object) data.getValue(), ValueFormat.STRING));
        switch (data.getComparison()) {
            case LT:
                return factory.lessThan(operand, value);
            case GT:
                return factory.greaterThan(operand, value);
            case EQ:
                return factory.equalsPredicate(operand, value);
            case NO_VALUE:
                return factory.nullCheck(column);
            case ANY_VALUE:
                return factory.isNotNull(column);
            default:
                throw new InternalException("Unsupported comparison for date filter " + data.getComparison());
        }
    }

    /**
     * Plain dates are compared as they are; local and zoned date-times are cut to their date. The
     * element type decides for array columns.
     */
    private Expression2 dateOf(CypherFactory factory, DossierValueDefinition representation) {
        if (!representation.isInstanceOf(SingleValueDefinition.class)) {
            return factory.dateOf(column);
        }
        ValueType type = representation.castTo(SingleValueDefinition.class).getSingleValue().castTo(ValueType.class);
        type = type.getElementType().orElse(type);
        if (type == ValueType.LOCAL_DATE) {
            return column;
        } else if (type == ValueType.LOCAL_DATE_TIME || type == ValueType.ZONED_DATE_TIME) {
            return factory.dateOf(column);
        } else {
            throw new InternalException("Unsupported databaseType for date filter." + " DatabaseType " + type);
        }
    }
}
