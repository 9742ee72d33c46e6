package de.cybenix.semspect.server.neo4japp.database;

import de.cybenix.utils.collections.CollectionUtils;
import de.cybenix.utils.version.Version;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import org.neo4j.graphdb.Label;
import org.neo4j.graphdb.Node;
import org.neo4j.graphdb.Relationship;
import org.neo4j.graphdb.RelationshipType;
import org.neo4j.graphdb.Result;
import org.neo4j.graphdb.Transaction;

/**
 * Stateful wrapper for a neo4j <code>Transaction</code>. Care has to be taken
 * when using this class to ensure that each <code>GraphTransaction</code> is
 * finished by calling either <code>commit()</code> or <code>rollback()</code>.
 * <p>
 * Not thread-safe
 * </p>
 */
public class GraphTransaction implements GraphSession {

    private final Transaction transaction;

    private final Version neo4jVersion;

    private final String databaseName;

    /**
     * Create a new GraphTransaction using the given neo4j {@code Transaction}.
     *
     * @param transaction neo4j transaction instance
     * @param neo4jVersion version parsed from neo4j version, e.g. "4.4.0"
     */
    public GraphTransaction(Transaction transaction, Version neo4jVersion, String databaseName) {
        this.transaction = transaction;
        this.neo4jVersion = neo4jVersion;
        this.databaseName = databaseName;
    }

    @Deprecated(since = "5.0", forRemoval = true)
    @Override
    public Node nodeById(long nodeId) {
        return transaction.getNodeById(nodeId);
    }

    @Deprecated(since = "5.0", forRemoval = true)
    @Override
    public Relationship relationshipById(long relId) {
        return transaction.getRelationshipById(relId);
    }

    @Override
    public Optional<Long> lastCommittedTxId() {
        JmxQueries jmxQueries = JmxQueries.create();
        JmxQuery metricQuery;
        // Servers of major version 4 or newer get a metric name without the ".database" segment,
        // older ones get it. For example, databaseName "neo4j" on 4.4 gives
        // "neo4j.metrics:name=neo4j.neo4j.transaction.last_committed_tx_id".
        if (neo4jVersion.isMajorAtLeast(4)) {
            metricQuery = jmxQueries.of("neo4j.metrics:name=neo4j." + databaseName
                    + ".transaction.last_committed_tx_id");
        } else {
            metricQuery = jmxQueries.of("neo4j.metrics:name=neo4j.database." + databaseName
                    + ".transaction.last_committed_tx_id");
        }

        // The text from objectName() is spliced into the Cypher verbatim. Any values it refers to
        // are bound from jmxQueries.params().
        final String query = "CALL dbms.queryJmx("
                + metricQuery.objectName()
                + ")"
                + "  YIELD attributes return attributes.Count.value AS LastCommittedTxId;";
        try {
            // A query that yields no row raises NoResultException, which is reported as an absent
            // id instead of an error. The value must be a Long, or the cast throws
            // ClassCastException.
            var result = ResultHelper.singleRecord(run(query, jmxQueries.params()));
            return Optional.of((Long) result.get("LastCommittedTxId"));
        } catch (NoResultException ex) {
            return Optional.empty();
        }
    }

    @Override
    public Optional<String> currentUser() {
        // Servers without this procedure report no user rather than failing on the CALL.
        if (!this.hasProcedure("dbms.showCurrentUser")) {
            return Optional.empty();
        }

        try (final Result res = run("CALL dbms.showCurrentUser yield username")) {
            if (res.hasNext()) {
                // Only the first row is read; further rows are ignored.
                return Optional.of((String) res.next().get("username"));
            } else {
                return Optional.empty();
            }
        }
    }

    @Override
    public Set<String> currentUserRoles() {
        if (!this.hasProcedure("dbms.showCurrentUser")) {
            return Collections.emptySet();
        }

        // Unwinding and then applying DISTINCT gives one row per role, so a role listed twice is
        // collected once.
        final String query = "call dbms.showCurrentUser() yield roles "
                + "unwind roles as role return distinct role";
        try (final Result res = run(query)) {
            return ResultHelper.collectToSet(res, m -> (String) m.get("role"));
        }
    }

    @Override
    public boolean hasProcedure(String name) {

        final String query;
        // Both branches stop at the first matching row. Existence is all that matters, not the
        // signature.
        if (!neo4jVersion.isMajorAtLeast(5)) {
            query = "CALL dbms.procedures() YIELD name, signature\n"
                    + "WHERE name=$procedureName \n"
                    + "RETURN 1\n"
                    + "LIMIT 1";
        } else {
            query = "SHOW PROCEDURES YIELD name, signature\n"
                    + "WHERE name=$procedureName \n"
                    + "RETURN 1\n"
                    + "LIMIT 1";
        }

        final Map<String, Object> parameters = new HashMap<>();
        parameters.put("procedureName", name);
        // The result is closed even though at most one row is read, which releases its cursor.
        try (final Result result = run(query, parameters)) {
            if (result.hasNext()) {
                result.next();
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public Result run(String cypher) {
        // The returned Result belongs to the caller, who must close it before this transaction
        // ends.
        return transaction.execute(cypher);
    }

    @Override
    public Result run(String cypher, Map<String, Object> params) {
        return transaction.execute(cypher, params);
    }

    @Override
    public Iterable<Label> labelsInUse() {
        return transaction.getAllLabelsInUse();
    }

    @Override
    public Iterable<Label> labels() {
        return transaction.getAllLabels();
    }

    @Override
    public Iterable<RelationshipType> relationshipTypes() {
        return transaction.getAllRelationshipTypes();
    }

    @Override
    public Iterable<String> propertyKeys() {
        return transaction.getAllPropertyKeys();
    }

    @Override
    public Stream<Node> allNodes() {
        // The stream reads from this transaction, so it has to be consumed before commit, rollback
        // or close.
        return CollectionUtils.stream(transaction.getAllNodes());
    }

    @Override
    public Stream<Relationship> allRelationships() {
        return CollectionUtils.stream(transaction.getAllRelationships());
    }

    /**
     * Commits the transaction and closes it. After this method has been called, the
     * transaction is disposed of and should not be used any longer.
     */
    @Override
    public void commit() {
        transaction.commit();
    }

    /**
     * Rollback the transaction and closes it. After this method has been called,
     * the transaction is disposed of and should not be used any longer.
     */
    @Override
    public void rollback() {
        transaction.rollback();
    }

    @Override
    public void close() {
        transaction.close();
    }
}
