/*
 * Classifies a property value by its runtime Java type into a ValueType through a chain of
 * instanceof checks. The checks cover the boxed primitives, Character, String, Point, the
 * java.time value classes, TemporalAmount, and arrays of each of these. typeOf returns null for
 * anything else, including a null value; findType and apply wrap that null as Optional.empty,
 * which is how the class fulfils PropertyTypeFunction.
 */
package de.cybenix.semspect.server.neo4japp.database.analysis;

import static de.cybenix.semspect.server.neo4japp.model.ValueType.*;

import de.cybenix.semspect.server.neo4japp.model.ValueType;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetTime;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAmount;
import java.util.Optional;

import org.neo4j.graphdb.spatial.Point;

public class PropertyTypeMapper implements PropertyTypeFunction {

    /**
     * Holds no state, so one instance can be shared; SchemaExtractor keeps a single static one.
     */
    static PropertyTypeMapper create() {
        return new PropertyTypeMapper();
    }

    /**
     * ofNullable turns the null that typeOf returns for unknown values into an empty Optional.
     */
    public Optional<ValueType> findType(Object propertyValue) {
        return Optional.ofNullable(typeOf(propertyValue));
    }

    /**
     * The first matching check wins. Arrays match only their exact element kind: an int[] gives
     * ARR_INT, but an Integer[] matches none of the array checks and yields null.
     */
    static ValueType typeOf(final Object propertyValue) {
        if (propertyValue instanceof Boolean) {
            return BOOLEAN;
        } else if (propertyValue instanceof Byte) {
            return BYTE;
        } else if (propertyValue instanceof Short) {
            return SHORT;
        } else if (propertyValue instanceof Integer) {
            return INT;
        } else if (propertyValue instanceof Long) {
            return LONG;
        } else if (propertyValue instanceof Float) {
            return FLOAT;
        } else if (propertyValue instanceof Double) {
            return DOUBLE;
        } else if (propertyValue instanceof Character) {
            return CHAR;
        } else if (propertyValue instanceof String) {
            return STRING;
        } else if (propertyValue instanceof Point) {
            return POINT;
        } else if (propertyValue instanceof LocalDate) {
            return LOCAL_DATE;
        } else if (propertyValue instanceof OffsetTime) {
            return OFFSET_TIME;
        } else if (propertyValue instanceof LocalTime) {
            return LOCAL_TIME;
        } else if (propertyValue instanceof ZonedDateTime) {
            return ZONED_DATE_TIME;
        } else if (propertyValue instanceof LocalDateTime) {
            return LOCAL_DATE_TIME;
        } else if (propertyValue instanceof TemporalAmount) {
            // TemporalAmount is an interface, so any implementation, such as java.time.Duration or
            // Period, maps here.
            return TEMPORAL_AMOUNT;
        } else if (propertyValue instanceof boolean[]) {
            return ARR_BOOLEAN;
        } else if (propertyValue instanceof byte[]) {
            return ARR_BYTE;
        } else if (propertyValue instanceof short[]) {
            return ARR_SHORT;
        } else if (propertyValue instanceof int[]) {
            return ARR_INT;
        } else if (propertyValue instanceof long[]) {
            return ARR_LONG;
        } else if (propertyValue instanceof float[]) {
            return ARR_FLOAT;
        } else if (propertyValue instanceof double[]) {
            return ARR_DOUBLE;
        } else if (propertyValue instanceof char[]) {
            return ARR_CHAR;
        } else if (propertyValue instanceof String[]) {
            // Object arrays are covariant, so the array checks below also match arrays whose
            // element type is a subtype, such as an array of a Point implementation.
            return ARR_STRING;
        } else if (propertyValue instanceof Point[]) {
            return ARR_POINT;
        } else if (propertyValue instanceof LocalDate[]) {
            return ARR_LOCAL_DATE;
        } else if (propertyValue instanceof OffsetTime[]) {
            return ARR_OFFSET_TIME;
        } else if (propertyValue instanceof LocalTime[]) {
            return ARR_LOCAL_TIME;
        } else if (propertyValue instanceof ZonedDateTime[]) {
            return ARR_ZONED_DATE_TIME;
        } else if (propertyValue instanceof LocalDateTime[]) {
            return ARR_LOCAL_DATE_TIME;
        } else if (propertyValue instanceof TemporalAmount[]) {
            return ARR_TEMPORAL_AMOUNT;
        } else {
            // TODO : does not find `null` property values
            return null;
        }
    }

    @Override
    public Optional<ValueType> apply(Object propertyValue) {
        // The entry point used through PropertyTypeFunction; it gives the same result as findType.
        return findType(propertyValue);
    }
}
