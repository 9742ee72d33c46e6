package de.cybenix.utils.function;

import java.util.function.BiConsumer;

/**
 * A {@link BiConsumer} over the entries of a long-keyed map; casting a lambda to it picks the map's
 * {@code forEach} overload.
 */
@FunctionalInterface
public interface LongLongBiConsumer extends BiConsumer<Long, Long> {
}
