/*
 * Turns values read from Cypher results into ValueList form by plugging into the ValueMapper
 * dispatch: map2 picks a mapX hook by runtime type, and each override here forwards to a matching
 * fromX or single method. Scalars become a one-element list and null becomes an empty list. Arrays
 * and collections are first gathered into an inner ValueList, which is then handed to singleton as
 * one value, so the outer result always has exactly one element. Along the way, non-Comparable
 * values are replaced by their toString text, and ZonedDateTime or LocalDateTime values become
 * formatted strings via ValueUtils.normalizeTemporal.
 */
package de.cybenix.semspect.server.neo4japp.data;

import de.cybenix.semspect.server.core.util.ValueList;
import de.cybenix.semspect.server.neo4japp.db.ValueMapper;
import de.cybenix.semspect.server.neo4japp.db.ValueUtils;
import de.cybenix.semspect.server.neo4japp.model.CategoryDefinition;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetTime;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAmount;
import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

import org.neo4j.graphdb.spatial.Point;

/**
 * Extends the raw ValueMapper, so every hook's return type is Object and callers receive the
 * ValueList typed as Object.
 */
public class CypherValueConverter extends ValueMapper {
    /**
     * Each element passes toComparable, which changes nothing here because the array type already
     * holds Comparable values, and then normalizeTemporal. ZonedDateTime and LocalDateTime arrays
     * therefore end up as lists of formatted strings, while String, LocalDate and the time-only
     * types stay as they are.
     */
    private ValueList fromComparables(Comparable<?>[] values) {
        ValueList result = new ValueList();
        result.addAll(Arrays.stream(values).map(this::toComparable).map(ValueUtils::normalizeTemporal).toList());
        // The filled list becomes the single value given to singleton, so an empty input array
        // still yields a one-element outer result rather than an empty one.
        return singleton(result);
    }

    /**
     * Non-Comparable values fall back to their toString text. A null value reaches
     * value.toString() and throws NullPointerException, so null elements in arrays or collections
     * are not accepted.
     */
    private Comparable<?> toComparable(Object value) {
        if (!(value instanceof Comparable)) {
            return value.toString();
        }
        return (Comparable<?>) value;
    }

    // Methods to convert values

    public ValueList empty() {
        return new ValueList();
    }

    /**
     * Used for scalars via mapObject. For example, an Integer 5 gives a list holding 5, and a
     * LocalDateTime gives a list holding its formatted string.
     */
    public ValueList single(Object value) {
        return singleton(value);
    }

    /**
     * Runs toComparable and then normalizeTemporal, so the stored element is always Comparable:
     * either the original value or a String.
     */
    private ValueList singleton(Object value) {
        ValueList result = new ValueList();
        result.add(ValueUtils.normalizeTemporal(toComparable(value)));
        return result;
    }

    /**
     * Elements get the same per-element treatment as in fromComparables and are collected into an
     * inner ValueList, which is then wrapped by singleton; a null element throws in toComparable.
     */
    public ValueList fromCollection(Collection<?> values) {
        return singleton(values.stream().map(this::toComparable).map(ValueUtils::normalizeTemporal).collect(Collectors.toCollection(ValueList::new)));
    }

    /**
     * Primitive arrays are boxed element by element without normalisation, since no primitive can
     * be temporal. The same pattern repeats for the byte, short, int, long, float, double and char
     * arrays below.
     */
    public ValueList fromBooleans(boolean[] values) {
        ValueList result = new ValueList();
        for (boolean value : values) {
            result.add(value);
        }
        return singleton(result);
    }

    public ValueList fromBytes(byte[] values) {
        ValueList result = new ValueList();
        for (byte value : values) {
            result.add(value);
        }
        return singleton(result);
    }

    public ValueList fromShorts(short[] values) {
        ValueList result = new ValueList();
        for (short value : values) {
            result.add(value);
        }
        return singleton(result);
    }

    public ValueList fromInts(int[] values) {
        ValueList result = new ValueList();
        for (int value : values) {
            result.add(value);
        }
        return singleton(result);
    }

    public ValueList fromLongs(long[] values) {
        ValueList result = new ValueList();
        for (long value : values) {
            result.add(value);
        }
        return singleton(result);
    }

    public ValueList fromFloats(float[] values) {
        ValueList result = new ValueList();
        for (float value : values) {
            result.add(value);
        }
        return singleton(result);
    }

    public ValueList fromDoubles(double[] values) {
        ValueList result = new ValueList();
        for (double value : values) {
            result.add(value);
        }
        return singleton(result);
    }

    public ValueList fromChars(char[] values) {
        ValueList result = new ValueList();
        for (char value : values) {
            result.add(value);
        }
        return singleton(result);
    }

    public ValueList fromStrings(String[] values) {
        return fromComparables(values);
    }

    /**
     * Points are kept when the implementation is Comparable and otherwise stored as their toString
     * text; unlike other paths, the elements do not pass normalizeTemporal.
     */
    public ValueList fromPoints(Point[] values) {
        ValueList result = new ValueList();
        for (Point point : values) {
            if (point instanceof Comparable) {
                result.add((Comparable<?>) point);
            } else {
                result.add(point.toString());
            }
        }
        return singleton(result);
    }

    public ValueList fromLocalDates(LocalDate[] values) {
        return fromComparables(values);
    }

    public ValueList fromOffsetTimes(OffsetTime[] values) {
        return fromComparables(values);
    }

    public ValueList fromLocalTimes(LocalTime[] values) {
        return fromComparables(values);
    }

    public ValueList fromZonedDateTimes(ZonedDateTime[] values) {
        return fromComparables(values);
    }

    public ValueList fromLocalDateTimes(LocalDateTime[] values) {
        return fromComparables(values);
    }

    /**
     * Same fallback as fromPoints. A java.time Duration is Comparable and is kept as is, whereas a
     * Period is not and is stored as text such as P1M.
     */
    public ValueList fromTemporalAmounts(TemporalAmount[] values) {
        ValueList result = new ValueList();
        for (TemporalAmount amount : values) {
            if (amount instanceof Comparable) {
                result.add((Comparable<?>) amount);
            } else {
                result.add(amount.toString());
            }
        }
        return singleton(result);
    }

    /**
     * Reached for types that map2 does not recognise. Null gives an empty list. Otherwise the
     * class's canonical name is looked up in CategoryDefinition.CATEGORIES, and if it is
     * registered, the category label replaces the value itself.
     */
    public ValueList convertObject(Object value) {
        if (value == null) {
            return empty();
        }
        CategoryDefinition category = CategoryDefinition.CATEGORIES.get(value.getClass().getCanonicalName());
        if (category == null) {
            // If we do not have a value converter for this class,
            // at least return a string representation.
            return singleton(value.toString());
        }
        return singleton(category.getLabel());
    }

    // Methods of the ValueMapper

    @Override
    public Object mapUnknown(Object value) {
        // Fallback from map2 for any type its instanceof chain does not match, including Object[]
        // arrays that are not one of the typed array classes.
        return convertObject(value);
    }

    @Override
    public Object mapTemporalAmounts(TemporalAmount[] value) {
        return fromTemporalAmounts(value);
    }

    @Override
    public Object mapLocalDateTimes(LocalDateTime[] value) {
        return fromLocalDateTimes(value);
    }

    @Override
    public Object mapZonedDateTimes(ZonedDateTime[] value) {
        return fromZonedDateTimes(value);
    }

    @Override
    public Object mapLocalTimes(LocalTime[] value) {
        return fromLocalTimes(value);
    }

    @Override
    public Object mapOffsetTimes(OffsetTime[] value) {
        return fromOffsetTimes(value);
    }

    @Override
    public Object mapLocalDates(LocalDate[] value) {
        return fromLocalDates(value);
    }

    @Override
    public Object mapPoints(Point[] value) {
        return fromPoints(value);
    }

    @Override
    public Object mapStrings(String[] value) {
        return fromStrings(value);
    }

    @Override
    public Object mapChars(char[] value) {
        return fromChars(value);
    }

    @Override
    public Object mapDoubles(double[] value) {
        return fromDoubles(value);
    }

    @Override
    public Object mapFloats(float[] value) {
        return fromFloats(value);
    }

    @Override
    public Object mapLongs(long[] value) {
        return fromLongs(value);
    }

    @Override
    public Object mapInts(int[] value) {
        return fromInts(value);
    }

    @Override
    public Object mapShorts(short[] value) {
        return fromShorts(value);
    }

    @Override
    public Object mapBytes(byte[] value) {
        return fromBytes(value);
    }

    @Override
    public Object mapBooleans(boolean[] value) {
        return fromBooleans(value);
    }

    /**
     * Every boxed scalar, String, Point and single temporal value reaches this through the
     * ValueMapper defaults, so they all share the one-element list shape.
     */
    @Override
    public Object mapObject(Object value) {
        return single(value);
    }

    @Override
    public Object mapCollection(Collection value) {
        return fromCollection(value);
    }

    @Override
    public Object mapNull() {
        // Null coming from map2 yields an empty list rather than a list holding null.
        return empty();
    }
}
