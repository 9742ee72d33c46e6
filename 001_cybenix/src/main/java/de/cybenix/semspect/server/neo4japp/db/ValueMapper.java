/*
 * Dispatches an arbitrary value to a type-specific hook that returns a result of type T chosen by
 * the subclass. map2 tests the runtime type in a fixed order: null, Collection, boxed scalars and
 * String, Point, single java.time values, primitive arrays, then String, Point and java.time
 * arrays, and finally mapUnknown. Every single-value hook defaults to mapObject, so a subclass can
 * handle all scalars in one place. The null, collection, object and array hooks throw
 * UnsupportedQueryException until overridden, and mapUnknown throws one naming the class.
 */
package de.cybenix.semspect.server.neo4japp.db;

import de.cybenix.semspect.server.core.b.UnsupportedQueryException;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetTime;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAmount;
import java.util.Collection;

import org.neo4j.graphdb.spatial.Point;

/**
 * CypherValueConverter extends this raw, which makes T Object for it.
 */
public class ValueMapper<T> {

    /**
     * This method maps a value of generic type {@code Object} to {@code T}
     * via one of the method mapX.
     * @param value A value to process.
     * @return A converted value and appropriated type.
     */
    public T map2(Object value) {
        // Null is checked first so that no instanceof test and no other hook ever sees it; mapNull
        // decides what null becomes.
        if (value == null) {
            return mapNull();
        }
        // Collections are caught before any scalar test, so a List or Set of any element type goes
        // whole to mapCollection.
        if (value instanceof Collection) {
            return mapCollection((Collection<?>) value);
        }

        if (value instanceof Boolean) {
            return mapBoolean((Boolean) value);
        }
        if (value instanceof Byte) {
            return mapByte((Byte) value);
        }
        if (value instanceof Short) {
            return mapShort((Short) value);
        }
        if (value instanceof Integer) {
            return mapInteger((Integer) value);
        }
        if (value instanceof Long) {
            return mapLong((Long) value);
        }
        if (value instanceof Float) {
            return mapFloat((Float) value);
        }
        if (value instanceof Double) {
            return mapDouble((Double) value);
        }
        if (value instanceof Character) {
            return mapCharacter((Character) value);
        }
        if (value instanceof String) {
            return mapString((String) value);
        }

        if (value instanceof Point) {
            return mapPoint((Point) value);
        }

        // Each concrete java.time class matches only its own branch. TemporalAmount comes last as
        // the interface covering Duration and Period.
        if (value instanceof LocalDate) {
            return mapLocalDate((LocalDate) value);
        }
        if (value instanceof OffsetTime) {
            return mapOffsetTime((OffsetTime) value);
        }
        if (value instanceof LocalTime) {
            return mapLocalTime((LocalTime) value);
        }
        if (value instanceof ZonedDateTime) {
            return mapZonedDateTime((ZonedDateTime) value);
        }
        if (value instanceof LocalDateTime) {
            return mapLocalDateTime((LocalDateTime) value);
        }
        if (value instanceof TemporalAmount) {
            return mapTemporalAmount((TemporalAmount) value);
        }

        // Array checks use the exact array type: a boolean[] never matches the Boolean branch
        // above, and an Object[] that happens to hold only Strings is not a String[], so it falls
        // through to mapUnknown.
        if (value instanceof boolean[]) {
            return mapBooleans((boolean[]) value);
        }
        if (value instanceof byte[]) {
            return mapBytes((byte[]) value);
        }
        if (value instanceof short[]) {
            return mapShorts((short[]) value);
        }
        if (value instanceof int[]) {
            return mapInts((int[]) value);
        }
        if (value instanceof long[]) {
            return mapLongs((long[]) value);
        }
        if (value instanceof float[]) {
            return mapFloats((float[]) value);
        }
        if (value instanceof double[]) {
            return mapDoubles((double[]) value);
        }
        if (value instanceof char[]) {
            return mapChars((char[]) value);
        }
        if (value instanceof String[]) {
            return mapStrings((String[]) value);
        }

        // Object arrays are covariant, so an array whose component type implements Point matches
        // here. The same holds for TemporalAmount[] with Duration[] or Period[].
        if (value instanceof Point[]) {
            return mapPoints((Point[]) value);
        }

        if (value instanceof LocalDate[]) {
            return mapLocalDates((LocalDate[]) value);
        }
        if (value instanceof OffsetTime[]) {
            return mapOffsetTimes((OffsetTime[]) value);
        }
        if (value instanceof LocalTime[]) {
            return mapLocalTimes((LocalTime[]) value);
        }
        if (value instanceof ZonedDateTime[]) {
            return mapZonedDateTimes((ZonedDateTime[]) value);
        }
        if (value instanceof LocalDateTime[]) {
            return mapLocalDateTimes((LocalDateTime[]) value);
        }
        if (value instanceof TemporalAmount[]) {
            return mapTemporalAmounts((TemporalAmount[]) value);
        }

        // Reached for any other type, for example a Map or a UUID.
        return mapUnknown(value);
    }

    public T mapNull() {
        throw new UnsupportedQueryException("Not implemented");
    }

    /**
     * Throws by default, so a subclass that may receive lists or sets through map2 needs to
     * override this.
     */
    public T mapCollection(Collection<?> value) {
        throw new UnsupportedQueryException("Not implemented");
    }

    /**
     * The scalar hooks from here to mapTemporalAmount all forward to mapObject. Overriding
     * mapObject covers them all, and overriding a single hook treats just that type differently.
     */
    public T mapBoolean(Boolean value) {
        return mapObject(value);
    }

    public T mapByte(Byte value) {
        return mapObject(value);
    }

    public T mapShort(Short value) {
        return mapObject(value);
    }

    public T mapInteger(Integer value) {
        return mapObject(value);
    }

    public T mapLong(Long value) {
        return mapObject(value);
    }

    public T mapFloat(Float value) {
        return mapObject(value);
    }

    public T mapDouble(Double value) {
        return mapObject(value);
    }

    public T mapCharacter(Character value) {
        return mapObject(value);
    }

    public T mapString(String value) {
        return mapObject(value);
    }

    public T mapPoint(Point value) {
        return mapObject(value);
    }

    public T mapLocalDate(LocalDate value) {
        return mapObject(value);
    }

    public T mapOffsetTime(OffsetTime value) {
        return mapObject(value);
    }

    public T mapLocalTime(LocalTime value) {
        return mapObject(value);
    }

    public T mapZonedDateTime(ZonedDateTime value) {
        return mapObject(value);
    }

    public T mapLocalDateTime(LocalDateTime value) {
        return mapObject(value);
    }

    public T mapTemporalAmount(TemporalAmount value) {
        return mapObject(value);
    }

    /**
     * Default for all single values: without an override, map2 on an Integer or a String ends here
     * with UnsupportedQueryException.
     */
    public T mapObject(Object value) {
        throw new UnsupportedQueryException("Not implemented");
    }

    /**
     * Array hooks do not fall back to mapObject; each one throws until it has its own override.
     */
    public T mapBooleans(boolean[] value) {
        throw new UnsupportedQueryException("Not implemented");
    }

    public T mapBytes(byte[] value) {
        throw new UnsupportedQueryException("Not implemented");
    }

    public T mapShorts(short[] value) {
        throw new UnsupportedQueryException("Not implemented");
    }

    public T mapInts(int[] value) {
        throw new UnsupportedQueryException("Not implemented");
    }

    public T mapLongs(long[] value) {
        throw new UnsupportedQueryException("Not implemented");
    }

    public T mapFloats(float[] value) {
        throw new UnsupportedQueryException("Not implemented");
    }

    public T mapDoubles(double[] value) {
        throw new UnsupportedQueryException("Not implemented");
    }

    public T mapChars(char[] value) {
        throw new UnsupportedQueryException("Not implemented");
    }

    public T mapStrings(String[] value) {
        throw new UnsupportedQueryException("Not implemented");
    }

    public T mapPoints(Point[] value) {
        throw new UnsupportedQueryException("Not implemented");
    }

    public T mapLocalDates(LocalDate[] value) {
        throw new UnsupportedQueryException("Not implemented");
    }

    public T mapOffsetTimes(OffsetTime[] value) {
        throw new UnsupportedQueryException("Not implemented");
    }

    public T mapLocalTimes(LocalTime[] value) {
        throw new UnsupportedQueryException("Not implemented");
    }

    public T mapZonedDateTimes(ZonedDateTime[] value) {
        throw new UnsupportedQueryException("Not implemented");
    }

    public T mapLocalDateTimes(LocalDateTime[] value) {
        throw new UnsupportedQueryException("Not implemented");
    }

    public T mapTemporalAmounts(TemporalAmount[] value) {
        throw new UnsupportedQueryException("Not implemented");
    }

    /**
     * When called from map2, value is never null here, because null is routed to mapNull; the
     * message names the runtime class.
     */
    public T mapUnknown(Object value) {
        throw new UnsupportedQueryException("Unknown type: " + value.getClass());
    }

}
