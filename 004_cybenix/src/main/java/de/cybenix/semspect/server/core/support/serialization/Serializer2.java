/*
 * Turns values into a serialized form, and can serialize a collection into a list sorted by that
 * form.
 */
package de.cybenix.semspect.server.core.support.serialization;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public interface Serializer2<INPUT, SERIALIZED> {

    /**
     * Serialize object into SERIALIZED format
     */
    SERIALIZED serialize(INPUT o);

    default List<SERIALIZED> serializeAllSorted(Collection<INPUT> elements) {
        // Sorting uses the natural order of SERIALIZED, so for strings ["b", "a"] becomes ["a",
        // "b"].
        return elements.stream()
                .map(this::serialize)
                .sorted()
                .collect(Collectors.toList());
    }
}
