package de.cybenix.semspect.server.backend.rdf.service;

import de.cybenix.semspect.server.backend.rdf.DatabaseContext;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.version.VersionProvider;

import java.util.Optional;

/**
 * Provides the ontology description of the backend for the given role as the build version.
 */
public class ExplorationIriProvider implements VersionProvider {
    private final DatabaseContext backend;
    private final Keyword role;

    public ExplorationIriProvider(DatabaseContext backend, Keyword role) {
        this.backend = backend;
        this.role = role;
    }

    public static ExplorationIriProvider of(DatabaseContext backend, Keyword role) {
        return new ExplorationIriProvider(backend, role);
    }

    @Override
    public Optional<String> findBuildVersion() {
        // Returns whatever the backend has for the role, including empty.
        return backend.getOntologyDescription(role);
    }

}
