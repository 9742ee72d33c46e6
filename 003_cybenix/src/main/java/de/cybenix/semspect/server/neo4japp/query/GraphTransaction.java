/*
 * A transaction handle created by the transaction manager that also acts as a GraphSession by
 * delegating to one underlying session. Most calls go through execute, which turns a Neo4j
 * AuthorizationViolationException into UnauthorizedException. allNodes, allRelationships,
 * relationshipById, currentUser, currentUserRoles and hasProcedure delegate directly. The
 * label-editing methods run Cypher through run and record, from the query statistics, whether
 * labels changed and how many new label names appeared; getLabelChanges and hasLabelChanges report
 * this. Commit, rollback and closing of the connection are done by TransactionalGraph through the
 * package-private connection field.
 */
package de.cybenix.semspect.server.neo4japp.query;

import de.cybenix.semspect.server.core.error.UnauthorizedException;
import de.cybenix.semspect.server.neo4japp.database.GraphDatabase;
import de.cybenix.semspect.server.neo4japp.database.GraphSession;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.neo4j.graphdb.Label;
import org.neo4j.graphdb.Node;
import org.neo4j.graphdb.Relationship;
import org.neo4j.graphdb.RelationshipType;
import org.neo4j.graphdb.Result;
import org.neo4j.graphdb.security.AuthorizationViolationException;
import org.tinylog.Logger;

import de.cybenix.utils.transaction.AbstractTransaction;
import de.cybenix.utils.transaction.TransactionProperty;
import de.cybenix.utils.transaction.TransactionManager;
import de.cybenix.utils.transaction.TransactionType;

public class GraphTransaction
        extends AbstractTransaction
        implements GraphSession {

    /**
     * Package-private so that TransactionalGraph can commit, roll back and close it.
     */
    final GraphSession connection;

    private final GraphDatabase graph;

    private final long transactionId;

    /**
     * Number of label-adding statements that introduced a label name not in use before the
     * statement.
     */
    private long labelCount = 0;

    /**
     * Becomes true once any statement added or removed a label, and never resets.
     */
    private boolean labelsChanged = false;

    public GraphTransaction(
            GraphSession connection,
            GraphDatabase graph,
            TransactionManager<?> manager,
            TransactionType type,
            TransactionProperty... attrs
    ) {
        super(manager, type, attrs);
        // Must be assigned before transactionId is computed, because lastCommittedTxId reads it
        // through execute.
        this.connection = connection;
        this.graph = graph;
        // Fixed at creation: the last committed transaction id at that moment, or 0 when lastCommittedTxId is empty.
        this.transactionId = lastCommittedTxId()
                .orElse(0L);
    }

    @Override
    public Result run(String statement) {
        return execute(() -> connection.run(statement));
    }

    @Override
    public Result run(String statement, Map<String, Object> map) {
        return execute(() -> connection.run(statement, map));
    }

    @Override
    public Iterable<Label> labels() {
        return execute(connection::labels);
    }

    @Override
    public Iterable<Label> labelsInUse() {
        return execute(connection::labelsInUse);
    }

    @Override
    public Iterable<String> propertyKeys() {
        return execute(connection::propertyKeys);
    }

    @Override
    public Iterable<RelationshipType> relationshipTypes() {
        return execute(connection::relationshipTypes);
    }

    @Override
    public Node nodeById(long id) {
        return execute(() -> connection.nodeById(id));
    }

    @Override
    public Stream<Node> allNodes() {
        return connection.allNodes();
    }

    @Override
    public Stream<Relationship> allRelationships() {
        return connection.allRelationships();
    }

    @Override
    public Relationship relationshipById(long id) {
        return connection.relationshipById(id);
    }

    @Override
    public Optional<Long> lastCommittedTxId() {
        return execute(connection::lastCommittedTxId);
    }

    @Override
    public Optional<String> currentUser() {
        return connection.currentUser();
    }

    @Override
    public Set<String> currentUserRoles() {
        return connection.currentUserRoles();
    }

    @Override
    public boolean hasProcedure(String name) {
        return connection.hasProcedure(name);
    }

    /**
     * Combines both counters. One insert of a new label gives 1 + 1 = 2; a deletion alone gives 0
     * + 1 = 1; no change gives 0.
     */
    public long getLabelChanges() {
        return labelCount + (labelsChanged ? 1 : 0);
    }

    public Result insertWithLabel(
            String label, String query, Map<String, Object> params
    ) {
        Logger.debug("Insert new label {}", label);

        // Checked before run, because after the insert the label would already be in use and never
        // count as new.
        boolean labelIsNew = isNewLabel(label);
        Result result = run(query, params);
        // Any label added by the statement counts as a change, not only this label.
        boolean changed = result.getQueryStatistics().getLabelsAdded() > 0;
        labelsChanged |= changed;
        if (changed && labelIsNew) {
            labelCount++;
        }

        return result;
    }

    public void deleteLabel(String label) {
        Logger.debug("Deleting label {}", label);
        String quoted = escape(label);
        // A removal only sets labelsChanged and never adds to labelCount. Both occurrences of the
        // name are escaped.
        try (Result result = run("MATCH (n:`" + quoted + "`) " + "remove n:`" + quoted + "`")) {
            labelsChanged |= result.getQueryStatistics().getLabelsRemoved() > 0;
        }
    }

    public void renameLabel(String oldLabel, String newLabel) {
        Logger.debug("Renaming neo4j label from {} to {}", oldLabel, newLabel);
        // Renaming to the same name would add and remove the same label, so no statement is sent.
        if (oldLabel.equals(newLabel)) {
            return;
        }
        String statement = "MATCH (n:`" + escape(oldLabel) + "`) set n:`"
                + escape(newLabel) + "`"
                + " remove n:`" + escape(oldLabel) + "`";

        // Evaluated before the rename runs, for the same reason as in insertWithLabel.
        boolean targetIsNew = isNewLabel(newLabel);

        try (Result result = run(statement)) {
            boolean changed = result.getQueryStatistics().getLabelsAdded() > 0
                    || result.getQueryStatistics().getLabelsRemoved() > 0;
            if (targetIsNew && changed) {
                labelCount += 1;
            }
            labelsChanged |= changed;
        }

    }

    // backticks inside a quoted Cypher name are escaped by doubling them
    private static String escape(String label) {
        return label.replace("`", "``");
    }

    private boolean isNewLabel(String label) {
        // Compares names exactly against the labels reported by streamLabelsInUse.
        return streamLabelsInUse().map(Label::name).noneMatch(l -> l.equals(label));
    }

    public boolean hasLabelChanges() {
        return labelsChanged;
    }

    public long getTransactionId() {
        return transactionId;
    }

    /**
     * Opens a new session on the wrapped graph, separate from this transaction's connection.
     */
    public GraphSession getGraph() {
        return graph.beginSession();
    }

    /**
     * Only AuthorizationViolationException is converted; every other exception passes through
     * unchanged.
     */
    private <T> T execute(Supplier<T> op) {
        try {
            return op.get();
        } catch (AuthorizationViolationException e) {
            throw new UnauthorizedException(e);
        }

    }
}
