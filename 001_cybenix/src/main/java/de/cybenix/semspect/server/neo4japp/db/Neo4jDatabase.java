/*
 * Wraps an embedded Neo4j GraphDatabaseService as a Database. open reads the kernel version and a
 * set of node ids once, inside a short transaction, and keeps both for the object's lifetime.
 * openTransaction then starts a new Neo4j transaction on each call and hands it, together with
 * that version and the database name, to a Neo4jQuerySession.
 */
package de.cybenix.semspect.server.neo4japp.db;

import de.cybenix.utils.database.neo4j.Neo4jVersion;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.neo4j.graphdb.GraphDatabaseService;
import org.neo4j.graphdb.Transaction;

public class Neo4jDatabase implements Database {
    private final GraphDatabaseService graphDatabase;
    private final Neo4jVersion version;
    private final Set<Long> ids;

    Neo4jDatabase(GraphDatabaseService graphDatabase, Neo4jVersion version, Set<Long> ids) {
        this.graphDatabase = graphDatabase;
        this.version = version;
        this.ids = ids;
    }

    public static Neo4jDatabase open(GraphDatabaseService service) {
        // The transaction only serves the two reads and is closed by try-with-resources before the
        // new instance is returned.
        try (Transaction transaction = service.beginTx()) {
            return new Neo4jDatabase(service, readVersion(transaction), loadIds(transaction));
        }
    }

    /**
     * Callers of getKnownIds cannot modify the ids through the returned set, and the set is loaded
     * only here at open time.
     */
    private static Set<Long> loadIds(Transaction transaction) {
        return Collections.unmodifiableSet(
                NodeIds.load(transaction)
        );
    }

    private static Neo4jVersion readVersion(Transaction transaction) {
        List<Map<String, Object>> components = transaction
                .execute("call dbms.components()")
                .stream()
                .toList();

        if (components.isEmpty()) {
            throw new RuntimeException("At least one component expected");
        }

        // With one component it is used directly. With several, only those whose name contains
        // "Neo4j Kernel" are kept, and a missing name counts as empty. If none is kept, get(0)
        // below throws IndexOutOfBoundsException.
        List<Map<String, Object>> filteredList = components.size() == 1 ? components : (components.stream()
                .filter(component -> ((String)component.getOrDefault("name", "")).contains("Neo4j Kernel"))
                .toList());

        if (filteredList.size() > 1) {
            throw new RuntimeException("Multiple kernels found");
        }

        // The chosen component must list exactly one version string; zero or several versions
        // throw before parsing.
        List<String> versions = new MapAccessor<>(filteredList.get(0)).getList("versions", String.class);
        if (versions.size() != 1) {
            throw new RuntimeException("Number of versions != 1. Number of versions: " + versions.size());
        }

        return Neo4jVersion.parse(versions.iterator().next());
    }


    @Override
    public QuerySession openTransaction() {
        // Each call begins a separate transaction owned by the returned session. QueryExecutor
        // closes that session when its result stream closes.
        return new Neo4jQuerySession(graphDatabase.beginTx(), version, databaseName());
    }

    @Override
    public String databaseName() {
        return graphDatabase.databaseName();
    }

    @Override
    public Set<Long> getKnownIds() {
        return ids;
    }
}
