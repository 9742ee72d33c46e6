/*
 * Static helpers that turn loosely typed query values into typed collections, primitives and
 * strings, plus temporal normalisation and map copying. The collection helpers cast the incoming
 * Object to a raw Collection, cast each element to the requested class, optionally map it, and add
 * it to a collection made by a supplied factory. asString and normalizeTemporal produce the text
 * forms used elsewhere, with asString falling back to category labels from CategoryDefinition.
 */
package de.cybenix.semspect.server.neo4japp.db;

import de.cybenix.semspect.server.core.ServerPaths;
import de.cybenix.semspect.server.core.util.ValueConverterAbstract;
import de.cybenix.semspect.server.neo4japp.model.CategoryDefinition;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

public class ValueUtils {
    // Tools for type casts etc

    public static <E> Stream<E> toStream(Object value, Class<E> type) {
        return toCollection(value, type, ArrayList::new).stream();
    }

    public static Stream<Object> toObjectStream(Object value) {
        return toStream(value, Object.class);
    }

    public static <E> Set<E> toSet(Object value, Class<E> type) {
        return toCollection(value, type, HashSet::new);
    }

    public static <E, O> Set<O> toMappedSet(Object value, Class<E> type, Function<E, O> map) {
        return toMappedCollection(value, type, HashSet::new, map);
    }

    public static <E> List<E> toList(Object value, Class<E> type) {
        return toCollection(value, type, ArrayList::new);
    }

    public static <E, O> List<O> toMappedList(Object value, Class<E> type, Function<E, O> map) {
        return toMappedCollection(value, type, ArrayList::new, map);
    }

    /**
     * value must be a Collection: anything else throws ClassCastException, and null throws
     * NullPointerException when iterated. Each element goes through Class.cast, which lets null
     * elements through and throws ClassCastException on a wrong type. With HashSet::new as the
     * factory, duplicates collapse.
     */
    public static <E, C extends Collection<E>> C toCollection(Object value, Class<E> type, Supplier<C> factory) {
        C result = factory.get();

        @SuppressWarnings("rawtypes")
        Collection collection = (Collection) value;

        for (Object element : collection) {
            result.add(type.cast(element));
        }
        return result;
    }

    /**
     * Same casting rules as toCollection. map runs after the cast, so it always receives an E or
     * null.
     */
    public static <E, C extends Collection<O>, O> C toMappedCollection(Object value, Class<E> type, Supplier<C> factory, Function<E, O> map) {
        C result = factory.get();

        @SuppressWarnings("rawtypes")
        Collection collection = (Collection) value;

        for (Object element : collection) {
            result.add(map.apply(type.cast(element)));
        }
        return result;
    }

    /**
     * Casting an Object to long only unboxes a Long: an Integer throws ClassCastException, and
     * null throws NullPointerException.
     */
    public static long toLong(Object value) {
        return (long) value;
    }

    /**
     * Null becomes the empty string, and a String is returned unchanged.
     */
    public static String asString(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof String) {
            return (String) value;
        }

        ArrayList<String> strings = new ArrayList<>();

        // The converter gets a callback that appends each element's toString to strings. When
        // consume reports that it handled the value, the collected parts are joined with ", ", so
        // elements a and b give "a, b".
        ValueConverterAbstract valueConverter = new ValueConverterAbstract(element -> strings.add(element.toString()));

        if (valueConverter.consume(value)) {
            return String.join(", ", strings);
        }

        // Use the label of a category registered for this class
        CategoryDefinition categoryDefinition = CategoryDefinition.CATEGORIES.get(value.getClass().getCanonicalName());
        if (categoryDefinition != null) {
            return categoryDefinition.getLabel();
        }

        return value.toString();
    }

    /**
     * Same unboxing rule as toLong: only a Boolean passes, and null throws NullPointerException.
     */
    public static boolean toBoolean(Object value) {
        return (boolean) value;
    }

    public static <T> T applyToString(Object value, Function<String, T> function) {
        return function.apply(asString(value));
    }

    public static <T> T applyTo(Object value, Function<Object, T> function) {
        return function.apply(value);
    }

    /**
     * A ZonedDateTime is shifted to the same instant in ServerPaths.UTC_ZONE, while a
     * LocalDateTime keeps its clock fields and simply has that zone attached. Either way the
     * result is a String formatted with DATE_TIME_FORMAT, not a temporal object. Every other
     * value, including OffsetTime and LocalDate, passes through unchanged.
     */
    public static Comparable<?> normalizeTemporal(Comparable<?> value) {
        ZonedDateTime zonedDateTime = null;
        if (value instanceof ZonedDateTime) {
            zonedDateTime = ((ZonedDateTime) value).withZoneSameInstant(ServerPaths.UTC_ZONE);
        }
        if (value instanceof LocalDateTime) {
            zonedDateTime = ((LocalDateTime) value).atZone(ServerPaths.UTC_ZONE);
        }
        if (zonedDateTime != null) {
            return zonedDateTime.format(ServerPaths.DATE_TIME_FORMAT);
        }
        return value;
    }

    /**
     * Values are copied unchanged. If keyMapping sends two source keys to the same key, the one
     * visited later in the source's iteration order wins in target.
     */
    public static <KEY, VALUE> void copyMap(Map<KEY, VALUE> source, Map<KEY, VALUE> target, Function<KEY, KEY> keyMapping) {
        copyMapEntries(source, target, keyMapping, x -> x);
    }

    /**
     * target is modified in place, and existing entries under the same mapped keys are
     * overwritten.
     */
    public static <KEY, VALUE> void copyMapEntries(Map<KEY, VALUE> source, Map<KEY, VALUE> target, Function<KEY, KEY> keyMapping, Function<VALUE, VALUE> valueMapping) {
        source.forEach((key, value) -> target.put(keyMapping.apply(key), valueMapping.apply(value)));
    }
}
