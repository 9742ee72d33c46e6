/*
 * Decorates an inner GraphTransaction with authorization mapping, a Cypher version prefix and
 * label-change tracking. Most delegating calls run through guard, which rethrows
 * AuthorizationViolationException as AuthorizationException, and both execute methods prepend the
 * prefix from cypherPrefix. runWithLabel, deleteLabel and renameLabel set labelsChanged when a
 * statement added or removed labels. runWithLabel and renameLabel also raise newLabelCount when
 * the added label name was not known beforehand, and countNewLabels and hasLabelChanges report
 * these values. The inner transaction is package-visible so Neo4jSession can commit, roll back and
 * close it.
 */
package de.cybenix.semspect.server.neo4japp.data;

import de.cybenix.semspect.server.core.exceptions.AuthorizationException;
import de.cybenix.semspect.server.neo4japp.db.Database;
import de.cybenix.semspect.server.neo4japp.db.GraphTransaction;
import de.cybenix.utils.common.transaction.AbstractTransaction;
import de.cybenix.utils.common.transaction.TransactionManager;
import de.cybenix.utils.common.transaction.TransactionOption;
import de.cybenix.utils.common.transaction.TransactionType;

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

public class Neo4jTransaction extends AbstractTransaction implements GraphTransaction {

  final GraphTransaction inner;
  private final Database session;
  private final long transactionId;
  private long newLabelCount = 0;
  private boolean labelsChanged = false;

  public Neo4jTransaction(GraphTransaction transaction,
                          Database graphDatabase, TransactionManager<?> accessor,
                          TransactionType type,
                          TransactionOption... options) {
    super(accessor, type, options);

    this.inner = transaction;
    this.session = graphDatabase;
    // inner is assigned first because lookupTransactionId reads it; 0 is stored when no id is
    // reported.
    this.transactionId = lookupTransactionId().orElse(0L);
  }

  @Override
  public Result execute(String s) {
    return guard(() -> inner.execute(cypherPrefix() + s));
  }

  @Override
  public Result execute(String s, Map<String, Object> map) {
    return guard(() -> inner.execute(cypherPrefix() + s, map));
  }

  @Override
  public Iterable<Label> getAllLabels() {
    return guard(inner::getAllLabels);
  }

  @Override
  public Iterable<Label> getAllLabelsInUse() {
    return guard(inner::getAllLabelsInUse);
  }

  @Override
  public Iterable<String> getAllPropertyKeys() {
    return guard(inner::getAllPropertyKeys);
  }

  @Override
  public Iterable<RelationshipType> getAllRelationshipTypes() {
    return guard(inner::getAllRelationshipTypes);
  }

  @Override
  public Node getNodeById(long id) {
    return guard(() -> inner.getNodeById(id));
  }

  @Override
  public Stream<Node> getAllNodes() {
    // Not wrapped in guard, so an AuthorizationViolationException reaches the caller unchanged.
    return inner.getAllNodes();
  }

  @Override
  public Stream<Relationship> getAllRelationships() {
    return inner.getAllRelationships();
  }

  @Override
  public Relationship getRelationshipById(long id) {
    return inner.getRelationshipById(id);
  }

  @Override
  public Optional<Long> lookupTransactionId() {
    return guard(inner::lookupTransactionId);
  }

  @Override
  public Optional<String> getCurrentDatabase() {
    return inner.getCurrentDatabase();
  }

  @Override
  public Set<String> getDatabaseNames() {
    return inner.getDatabaseNames();
  }

  @Override
  public boolean hasDatabase(String database) {
    return inner.hasDatabase(database);
  }

  /**
   * Adds one if any label change happened: one runWithLabel that adds a new label leaves
   * newLabelCount at 1 and labelsChanged true, giving 2; with no changes the result is 0.
   */
  public long countNewLabels() {
    return newLabelCount + (labelsChanged ? 1: 0);
  }

  public Result runWithLabel(String label, String statement, Map<String, Object> parameters) {
    Logger.debug("Insert new label {}", label);
    // Checked before execute, because once the statement adds the label it already exists; the
    // Result is returned to the caller unclosed.
    boolean isNew = isNewLabel(label);

    var result = execute(statement, parameters);

    var hadLabelChange = result.getQueryStatistics().getLabelsAdded() > 0;
    labelsChanged |= hadLabelChange;

    // A new name counts only if the statement actually added labels.
    if (hadLabelChange && isNew) {
      newLabelCount += 1;
    }

    return result;
  }

  public void deleteLabel(String label) {
    Logger.debug("Deleting label {}", label);
    String quoted = escapeLabel(label);
    // Removes the label from every node carrying it; only labelsChanged is updated, never
    // newLabelCount.
    try (var result = execute("MATCH (n:`" + quoted + "`) remove n:`" + quoted + "`")) {
      labelsChanged |= result.getQueryStatistics().getLabelsRemoved() > 0;
    }
  }

  public void renameLabel(String oldName, String newName) {
    Logger.debug("Renaming neo4j label from {} to {}", oldName, newName);
    // Returning early matters: SET followed by REMOVE of the same label would strip it from every
    // node.
    if (oldName.equals(newName)) {
      return;
    }
    String quotedOld = escapeLabel(oldName);
    String s = "MATCH (n:`" + quotedOld + "`) set n:`" + escapeLabel(newName) + "` remove n:`" + quotedOld + "`";
    var isNew = isNewLabel(newName);

    try (var result = execute(s)) {
      var hasChanges = result.getQueryStatistics().getLabelsAdded() > 0
        || result.getQueryStatistics().getLabelsRemoved() > 0;

      if (isNew && hasChanges) {
        newLabelCount += 1;
      }
      labelsChanged |= hasChanges;
    }
  }

  // backticks inside a label are doubled so the name stays inside its quoting
  private static String escapeLabel(String label) {
    // null passes through; a`b becomes a``b.
    return label == null ? null : label.replace("`", "``");
  }

  // true if no label with this name is known yet
  private boolean isNewLabel(String label) {
    // Exact, case-sensitive comparison against the known label names.
    return streamLabels().map(Label::name).noneMatch(it -> it.equals(label));
  }

  public boolean hasLabelChanges() {
    return labelsChanged;
  }

  public long getTransactionId() {
    return transactionId;
  }

  /**
   * Opens a new transaction on the session instead of returning this one.
   */
  public GraphTransaction getQuery() {
    return this.session.openTransaction();
  }

  /**
   * Only AuthorizationViolationException is translated; other exceptions propagate as thrown.
   */
  private <T> T guard(Supplier<T> body) {
    try {
      return body.get();
    } catch (AuthorizationViolationException authorizationViolationException) {
      throw new AuthorizationException(authorizationViolationException);
    }
  }

  // selects Cypher 25 when version 25 is among the database's known ids
  private String cypherPrefix() {
    // getKnownIds is asked on every execute; the trailing newline puts the statement on its own
    // line.
    if (this.session.getKnownIds().contains(25L)) {
      return "CYPHER 25\n";
    }
    return "";
  }
}
