/*
 * Turns a serialized form into a value; the default maps a whole collection through the
 * single-item method, lazily, as the stream is consumed.
 */
package de.cybenix.semspect.server.core.support.serialization;

import java.util.Collection;
import java.util.stream.Stream;

public interface Deserializer<SERIALIZED, OUT> {

    OUT deserialize(SERIALIZED serialized);

    default Stream<OUT> deserializeAll(Collection<SERIALIZED> serialized) {
        return serialized.stream().map(this::deserialize);
    }
}
