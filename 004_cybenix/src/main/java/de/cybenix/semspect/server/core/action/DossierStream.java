/*
 * Counted stream of dossier builders that also carries the dossier spec for their values, so a
 * consumer gets rows, total and layout from one object.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.spec.DossierSpec;
import de.cybenix.semspect.server.core.model.dossier.DossierBuilder;

import java.util.stream.Stream;

public class DossierStream extends CountedStream<DossierBuilder> {
    private final DossierSpec<?> config;

    public DossierStream(Stream<DossierBuilder> stream, Long count, DossierSpec<?> config) {
        super(stream, count);
        this.config = config;
    }

    public DossierSpec<?> getConfig() {
        return this.config;
    }
}
