package de.cybenix.semspect.server.backend.rdf.service;

import de.cybenix.semspect.server.backend.rdf.DatabaseContext;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.version.VersionProvider;

import java.util.Optional;

/**
 * Provides the ontology description of the backend for the given language as the build version.
 */
public class ExplorationIriProvider implements VersionProvider {
    private final DatabaseContext backend;
    private final Keyword language;

    public ExplorationIriProvider(DatabaseContext backend, Keyword language) {
        this.backend = backend;
        this.language = language;
    }

    public static ExplorationIriProvider of(DatabaseContext backend, Keyword language) {
        return new ExplorationIriProvider(backend, language);
    }

    @Override
    public Optional<String> findBuildVersion() {
        // Returns whatever the backend has for the language, including empty.
        return backend.getOntologyDescription(language);
    }

}
