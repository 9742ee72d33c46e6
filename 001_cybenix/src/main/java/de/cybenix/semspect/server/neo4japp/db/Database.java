/*
 * Graph database access: opens query sessions, reports its name, and exposes known ids.
 */
package de.cybenix.semspect.server.neo4japp.db;

import java.util.Set;

public interface Database {
    QuerySession openTransaction();

    String databaseName();

    Set<Long> getKnownIds();
}
