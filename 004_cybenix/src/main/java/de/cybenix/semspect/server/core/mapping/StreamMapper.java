/*
 * A function that can also map a whole stream lazily and carries the filter marker type.
 */
package de.cybenix.semspect.server.core.mapping;

import java.util.function.Function;
import java.util.stream.Stream;

public interface StreamMapper<I, O> extends FilterMarker, Function<I, O>
{
    default Stream<O> mapStream(Stream<I> input)
    {
        return input.map(this);
    }
}
