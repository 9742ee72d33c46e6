/*
 * Runs Cypher with parameters and returns the rows as a stream of column-to-value maps. The
 * Database overloads open their own session and tie its closing to the stream, so the caller must
 * close the returned stream. The QuerySession overloads run inside a session the caller already
 * holds and leave closing it to the caller. Query text is logged only when ServerPaths.DEBUG is
 * set.
 */
package de.cybenix.semspect.server.neo4japp.db;

import de.cybenix.semspect.server.core.ServerPaths;
import de.cybenix.semspect.server.neo4japp.db.dossierquery.DossierParameters;
import de.cybenix.semspect.server.neo4japp.db.dossierquery.DossierQuery;

import java.util.Map;
import java.util.stream.Stream;

import org.tinylog.Logger;

public class QueryExecutor {
    public static Stream<Map<String, Object>> execute(Database database, DossierQuery query) {
        return execute(database, query.getCypher(), query.getPreparedQuery().getParameters());
    }

    public static Stream<Map<String, Object>> execute(Database database, String cypher, DossierParameters parameters) {
        if (ServerPaths.DEBUG) {
            Logger.info("Executing query {}", cypher);
        }

        // The created query session instance is closed when the result stream is closed.
        QuerySession session = database.openTransaction();

        // If run or stream throws, no stream ever reaches the caller to close, so the session is
        // closed here before the error is rethrown.
        try {
            return session.run(cypher, parameters.toMap()).stream()
                    .onClose(session::close);
        } catch (RuntimeException | Error e) {
            session.close();
            throw e;
        }
    }

    public static Stream<Map<String, Object>> execute(QuerySession session, DossierQuery query) {
        return execute(session, query.getCypher(), query.getPreparedQuery().getParameters());
    }

    public static Stream<Map<String, Object>> execute(QuerySession session, String cypher, DossierParameters parameters) {
        if (ServerPaths.DEBUG) {
            Logger.info("Executing query {}", cypher);
        }

        return session.run(cypher, parameters.toMap()).stream();
    }
}
