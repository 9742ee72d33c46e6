/*
 * Fixes the element type of CountedStream to DossierColumn, so callers can use a single type for
 * counted column streams.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.dossier.DossierColumn;

import java.util.stream.Stream;

/**
 * Counted stream of DossierColumns.
 */
public class ObjectCountedStream extends CountedStream<DossierColumn> {

    public ObjectCountedStream(Stream<DossierColumn> stream, Long count) {
        super(stream, count);
    }
}
