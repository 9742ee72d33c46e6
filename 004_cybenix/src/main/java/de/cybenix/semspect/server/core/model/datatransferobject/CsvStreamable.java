package de.cybenix.semspect.server.core.model.datatransferobject;

import de.cybenix.semspect.server.core.mapping.Marker;

import java.util.stream.Stream;

/**
 * Marks a dto as streamable in CSV format
 */
public interface CsvStreamable extends Marker {

    /**
     * Implementations provide their CSV content as a stream of strings.
     */
    Stream<String> getCSVStream();

}
