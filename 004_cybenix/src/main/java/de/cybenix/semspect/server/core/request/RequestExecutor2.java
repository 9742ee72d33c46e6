package de.cybenix.semspect.server.core.request;

import de.cybenix.semspect.server.core.context.SessionParameters;
import de.cybenix.semspect.server.core.model.OperationDTO;
import de.cybenix.semspect.server.core.model.ScopeIdentifier;
import de.cybenix.semspect.server.core.model.database.DatabaseMetaInfoDTO;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Entry point of the REST handlers into the backend: newRequest builds the request of one route for
 * the given session parameters, whose result is turned into the caller's type by resultFunction.
 * The other methods manage the databases.
 */
public interface RequestExecutor2 {

    <T> ResultRequest<T> newRequest(SessionParameters parameters, QueryResultFunction<T> resultFunction, Object... optionalArgs);

    DatabaseMetaInfoDTO getDatabaseMetaInfo(ScopeIdentifier database);

    List<DatabaseMetaInfoDTO> listDatabases();

    /**
     * Replaces the content of the database with the given RDF sources; the returned operation runs
     * the generation of the new indices.
     */
    OperationDTO generateDatabase(ScopeIdentifier scope, List<String> rdfFiles, String contentDescription);

    DatabaseMetaInfoDTO createDatabase(
            ScopeIdentifier scope,
            @Nullable String caption,
            @Nullable String contentDescription,
            Map<String, Object> indexingConfig,
            Map<String, Object> explorationConfig);

    void dropDatabase(ScopeIdentifier scope);
}
