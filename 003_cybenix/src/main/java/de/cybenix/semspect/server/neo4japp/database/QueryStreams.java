/*
 * Runs Cypher queries and returns their rows as streams of column-to-value maps, either on a
 * session the caller supplies or on a session opened for the one query. The ClauseList overloads
 * render the clause list and its parameter map, then delegate to the string overloads.
 */
package de.cybenix.semspect.server.neo4japp.database;

import de.cybenix.semspect.server.core.CoreSettings;
import de.cybenix.semspect.server.neo4japp.clausebuilder.ClauseList;
import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

import java.util.Map;
import java.util.stream.Stream;

import org.tinylog.Logger;

public class QueryStreams {

    public static Stream<Map<String, Object>> streamQuery(GraphDatabase db, ClauseList cl){
        return streamQuery(db, cl.describe(), cl.getFactory().getParams());
    }

    public static Stream<Map<String, Object>> streamQuery(GraphDatabase db, String query, QueryParams parameters){
        if(CoreSettings.debugEnabled) {
            Logger.info("Executing query {}", query);
        }
        // The session lives as long as the stream. It is closed by the stream's onClose hook, so
        // callers must close the stream; if run fails before a stream exists, the catch closes it
        // instead.
        var s = db.beginSession();
        try {
            return s.run(query, parameters.toMap()).stream().onClose(s::close);
        } catch (Throwable e) {
            s.close();
            throw e;
        }
    }



    public static Stream<Map<String, Object>> streamQuery(GraphSession s, ClauseList cl){
        return streamQuery(s, cl.describe(), cl.getFactory().getParams());
    }

    public static Stream<Map<String, Object>> streamQuery(GraphSession s, String query, QueryParams parameters){
        if(CoreSettings.debugEnabled) {
            Logger.info("Executing query {}", query);
        }
        // There is no close hook here: the caller owns the session and must keep it open while
        // consuming the stream.
        return s.run(query, parameters.toMap()).stream();
    }

}
