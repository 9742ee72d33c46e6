package de.cybenix.semspect.server.core.serialization;

import de.cybenix.semspect.server.core.SemspectPaths;
import de.cybenix.semspect.server.core.model.dossier.DossierBuilder;
import de.cybenix.semspect.server.core.model.dossier.definition.DefinitionLevel;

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

/**
 * Static helpers that turn loosely typed values into typed collections, text or formatted
 * timestamps.
 */
public class ValueConverters {

    public static <E> Stream<E> streamOf(Object values, Class<E> requestedType) {

        return collect(values, requestedType, ArrayList::new).stream();
    }

    public static Stream<Object> streamOfObjects(Object values) {

        return streamOf(values, Object.class);
    }

    public static <E> Set<E> toSet(Object values, Class<E> requestedType) {

        // A HashSet drops duplicates and does not keep the source order.
        return collect(values, requestedType, HashSet::new);
    }

    public static <E, O> Set<O> toSet(Object values, Class<E> requestedType, Function<E, O> mapping) {

        return collect(values, requestedType, HashSet::new, mapping);
    }

    public static <E> List<E> toList(Object values, Class<E> requestedType) {

        return collect(values, requestedType, ArrayList::new);
    }

    public static <E, O> List<O> toList(Object values, Class<E> requestedType, Function<E, O> mapping) {

        return collect(values, requestedType, ArrayList::new, mapping);
    }

    /**
     * values must be a Collection, otherwise the cast throws ClassCastException; a null values
     * throws NullPointerException when it is iterated. Each element is checked with
     * requestedType.cast, so one mismatched element fails the whole call, while null elements pass
     * through.
     */
    public static <E, C extends Collection<E>> C collect(
            Object values,
            Class<E> requestedType,
            Supplier<C> collectionBuilder) {

        @SuppressWarnings("unchecked")
        final var source = (Collection<Object>) values;

        final var result = collectionBuilder.get();
        for (Object o : source)
            result.add(requestedType.cast(o));

        return result;
    }

    /**
     * Same rules as the other collect. The cast runs before the mapping, so mapping only sees
     * elements of requestedType or null.
     */
    public static <E, C extends Collection<O>, O> C collect(
            Object values,
            Class<E> requestedType,
            Supplier<C> collectionBuilder,
            Function<E, O> mapping) {

        @SuppressWarnings("unchecked")
        final var source = (Collection<Object>) values;

        final var result = collectionBuilder.get();
        for (Object o : source)
            result.add(mapping.apply(requestedType.cast(o)));

        return result;
    }

    @SuppressWarnings("unused")
    public static long toLong(Object value) {

        // This is an unboxing cast: a null value throws NullPointerException, and an Integer
        // throws ClassCastException instead of widening.
        return (Long) value;
    }

    /**
     * Null becomes "" and a String is returned as is. Collections and arrays are joined with ", ",
     * so int[]{1, 2} gives "1, 2". Nested collections are not flattened further, and elements must
     * not be null. Any other value uses toString.
     */
    public static String toText(Object value) {

        if (value == null) return "";
        if (value instanceof String) return (String) value;

        // For collections and arrays, create a comma separated list of all elements
        final var texts = new ArrayList<String>();
        final var flattener = new ValueFlattener(e -> texts.add(e.toString()));
        final var areHandled = flattener.flattenInto(value);

        if (areHandled)
            return String.join(", ", texts);

        // For everything else, use the object's toString method
        return value.toString();
    }

    @SuppressWarnings("unused")
    public static boolean toBoolean(Object property) {

        return (Boolean) property;
    }

    /**
     * Applies a mapping to the text form of a value (see {@link #toText(Object)}).
     *
     * @param value  Object to be typed as text
     * @param mapper The map operation
     * @return A value where the mapping was applied. A null value is mapped from an empty string ("").
     */
    public static <T> T mapText(Object value, Function<String, T> mapper) {

        return mapper.apply(toText(value));
    }

    @SuppressWarnings("unused")
    public static <T> T map(Object value, Function<Object, T> mapper) {

        return mapper.apply(value);
    }

    /**
     * This function fills the levels of a dossier.
     *
     * @param dossier           Dossier to be filled
     * @param valueSource       Value source which fetches the values by key
     * @param levelsByPredicate Definition level to be filled for each key
     */
    public static void fillDossier(DossierBuilder dossier,
                                   ValueSource<String> valueSource,
                                   Map<String, DefinitionLevel> levelsByPredicate) {

        // Fetch the values of each key and add them as the corresponding level
        for (var entry : levelsByPredicate.entrySet()) {

            final var predicate = entry.getKey();
            final var searchLevel = entry.getValue();

            // Every fetched value goes through formatDateTime, so date-times reach the dossier as
            // timestamp text.
            final var valueList =
                    valueSource.fetchList(predicate, Object.class, ValueConverters::formatDateTime);

            dossier.addLevel(searchLevel, valueList);
        }
    }

    /**
     * A ZonedDateTime is moved to the same instant in SemspectPaths.utcZone. A LocalDateTime is
     * read as a wall time in that zone, without shifting. Both are then formatted with
     * SemspectPaths.timestampFormat; any other value is returned unchanged.
     */
    public static Object formatDateTime(Object value) {

        ZonedDateTime time = null;
        if (value instanceof ZonedDateTime) {
            time = ((ZonedDateTime) value).withZoneSameInstant(SemspectPaths.utcZone);
        }
        if (value instanceof LocalDateTime) {
            time = ((LocalDateTime) value).atZone(SemspectPaths.utcZone);
        }

        if (time != null) {
            value = time.format(SemspectPaths.timestampFormat);
        }

        return value;
    }

    /**
     * Copy the map contents of {@code source} to {@code target}.
     * Maps the keys according to {@code mapping}.
     *
     * @param source  The map to copy values from
     * @param target  The map to copy the values to
     * @param mapping Maps source keys to target keys.
     * @param <KEY>   The type of the key in both maps.
     */
    public static <KEY, VALUE> void copyInto(final Map<KEY, VALUE> source,
                                             final Map<KEY, VALUE> target,
                                             final Function<KEY, KEY> mapping) {

        copyInto(source, target, mapping, Function.identity());
    }

    public static <KEY, VALUE> void copyInto(final Map<KEY, VALUE> source,
                                             final Map<KEY, VALUE> target,
                                             final Function<KEY, KEY> keyMapping,
                                             final Function<VALUE, VALUE> valueMapping) {

        // Existing target entries are overwritten. If two source keys map to the same target key,
        // the one visited last in source iteration order wins.
        source.forEach((key, value) -> target.put(keyMapping.apply(key), valueMapping.apply(value)));
    }

}
