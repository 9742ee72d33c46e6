package de.cybenix.semspect.server.core.util;

import de.cybenix.semspect.server.core.CoreSettings;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * Helper class for object conversion.
 */
public class TypeConverters {

	/*
	 *  Collection conversion
	 */

	public static <E> Stream<E> toStream(Object objects, Class<E> type) {
		// Elements are collected into a list first, so every element is cast eagerly. A
		// ClassCastException is therefore raised here, not while the stream is consumed.
		return TypeConverters.<E, ArrayList<E>> collectInto(objects, type, ArrayList::new)
				.stream();
	}

	public static Stream<Object> toStream(Object objects) {
		return toStream(objects, Object.class);
	}

	public static <E> Set<E> toSet(Object objects, Class<E> type) {
		// A HashSet drops duplicate elements and gives no iteration order.
		return collectInto(objects, type, HashSet::new);
	}

	public static <E, O> Set<O> toSet(Object objects, Class<E> type, Function<E, O> converter) {
		// Elements that convert to equal values collapse into one entry.
		return collectMapped(objects, type, HashSet::new, converter);
	}

	public static <E> List<E> toList(Object objects, Class<E> type) {
		return TypeConverters.<E, ArrayList<E>> collectInto(objects, type, ArrayList::new);
	}

	public static <E, O> List<O> toList(Object objects, Class<E> type, Function<E, O> converter) {
		//Here, we also need to map every list element
		return collectMapped(objects, type, ArrayList::new, converter);
	}

	public static <E, C extends Collection<E>> C collectInto
			(Object objects, Class<E> type, Supplier<C> collectionCreator) {

		final C newCollection = collectionCreator.get();
		// objects must be a Collection, or a ClassCastException is thrown; null throws
		// NullPointerException. Class.cast lets null elements through unchanged.
		for (final Object value : (Collection<?>) objects) {
			newCollection.add(type.cast(value));
		}
		return newCollection;
	}

	public static <E, C extends Collection<O>, O> C collectMapped(
			Object objects,
			Class<E> type,
			Supplier<C> collectionCreator,
			Function<E, O> converter) {

		final C newCollection = collectionCreator.get();
		for (final Object value : (Collection<?>) objects) {
			newCollection.add(converter.apply(type.cast(value)));
		}
		return newCollection;
	}

	/*
	 *  Special types
	 */

	public static long asLong(Object value) {
		// This is an unboxing cast, so value must be a Long. An Integer throws ClassCastException,
		// and null throws NullPointerException.
		return (long) value;
	}

	public static String toText(Object value) {

		// Null becomes empty text, not the string "null".
		if (value == null) {
			return "";
		}

		if (value instanceof String) {
			return (String) value;
		}

		//If this would be a collection, it should be mapped to text. reflect that here.
		final ArrayList<String> list = new ArrayList<>();
		final Consumer<Object> consumer = o -> list.add(o.toString());
		// Collections and arrays are joined with ", ", so int[]{1, 2} becomes "1, 2". A null
		// element throws NullPointerException.
		if (new ElementFeeder(consumer).feedElements(value)) {
			return String.join(", ", list);
		}

		//Last resort for non string objects
		return value.toString();
	}

	public static boolean asBoolean(Object value) {
		return (boolean) value;
	}

	/*
	 *  Special collection applications
	 */

	public static <T> T mapText(Object value, Function<String, T> textMapper) {
		return textMapper.apply(toText(value));
	}

	public static <T> T applyTo(Object value, Function<Object, T> mapper) {
		return mapper.apply(value);
	}

	/*
	 *  Time processing
	 */

	public static Comparable<?> normalizeTime(Comparable<?> target) {
		// Zoned and local times are both expressed in CoreSettings.UTC_ZONE and returned as
		// formatted strings. All other values are returned unchanged.
		ZonedDateTime time = null;

		if (target instanceof ZonedDateTime) {
			time = ((ZonedDateTime) target).withZoneSameInstant(CoreSettings.UTC_ZONE);
		}

		if (target instanceof LocalDateTime) {
			// atZone does not shift the clock time; a LocalDateTime is taken as already being in
			// CoreSettings.UTC_ZONE.
			time = ((LocalDateTime) target).atZone(CoreSettings.UTC_ZONE);
		}

		if (time != null) {
			return time.format(CoreSettings.TIMESTAMP_FORMAT);
		}

		return target;
	}

	/*
	 * Map conversion
	 */

	public static <KEY, VALUE> void copyMap(
			Map<KEY, VALUE> original,
			Map<KEY, VALUE> emptyCopy,
			Function<KEY, KEY> keyConverter) {

		copyMap(original, emptyCopy, keyConverter, Function.identity());
	}

	public static <KEY, VALUE> void copyMap(
			Map<KEY, VALUE> original,
			Map<KEY, VALUE> emptyCopy,
			Function<KEY, KEY> keyConverter,
			Function<VALUE, VALUE> valueConverter) {

		// Keys that convert to the same key overwrite each other, and the last one in the
		// original's iteration order wins. Entries already in emptyCopy are kept unless
		// overwritten.
		original.forEach((key, value) ->
				emptyCopy.put(keyConverter.apply(key), valueConverter.apply(value)));
	}
}
