package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.dossier.DossierValues;

import java.util.stream.Stream;

/**
 * Stream of elements together with the number of its elements.
 *
 * @param <T> type of the elements of the stream
 */
public class CountedStream<T extends DossierValues> {

    private final Stream<T> stream;
    /**
     * The count is supplied by the creator rather than derived from the stream, so reading it
     * never consumes the stream. It may be null.
     */
    private final Long count;

    /**
     * Constructor for the class
     *
     * @param stream Stream to wrap
     * @param count Size of the stream
     */
    public CountedStream(Stream<T> stream, Long count) {
        this.stream = stream;
        this.count = count;
    }

    /**
     * Returns the same stream on every call, and a stream can be consumed only once.
     */
    public Stream<T> getStream() {
        return stream;
    }

    public Long getCount() {
        return count;
    }
}
