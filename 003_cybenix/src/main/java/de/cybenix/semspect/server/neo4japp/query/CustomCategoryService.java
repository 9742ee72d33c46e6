/*
 * Manages custom category labels on graph nodes, mostly inside transactions of the inherited
 * TransactionManager, which GraphTransactionFactory opens on the same graph. Names pass
 * LabelNameVerifier before use. getRevision writes a category's label onto the nodes its query
 * matches, link renames a label, and remove and refresh delete labels. refresh runs in its own
 * transaction, while link, remove and applyLabel use the manager's current one, which commit and
 * rollback finish and close.
 */
package de.cybenix.semspect.server.neo4japp.query;

import de.cybenix.semspect.server.core.error.CustomCategoryPrivilegeException;
import de.cybenix.semspect.server.core.exception.ServerException;
import de.cybenix.semspect.server.core.error.UnauthorizedException;
import de.cybenix.semspect.server.core.model.CategoryDefinition;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.graph.Node2;
import de.cybenix.semspect.server.core.access.ModelAccess;
import de.cybenix.semspect.server.core.util.TypeConverters;
import de.cybenix.semspect.server.core.id.IdGenerator;
import de.cybenix.semspect.server.neo4japp.database.CategoryClassifier;
import de.cybenix.semspect.server.neo4japp.database.CategoryType;
import de.cybenix.semspect.server.neo4japp.database.GraphStatistics;
import de.cybenix.semspect.server.neo4japp.clausebuilder.ClauseList;
import de.cybenix.semspect.server.neo4japp.clausebuilder.CypherQueryService;
import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryBuilder;
import de.cybenix.semspect.server.neo4japp.cypher.NodePattern;
import de.cybenix.utils.transaction.ValueTransaction;
import de.cybenix.utils.transaction.AbstractTransaction;
import de.cybenix.utils.transaction.TransactionManager;
import de.cybenix.utils.transaction.TransactionType;

import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.tinylog.Logger;

public class CustomCategoryService extends TransactionManager<ValueTransaction<GraphTransaction>> implements ModelAccess<GraphTransaction> {

    private final TransactionalGraph graph;
    private final CypherQueryService queryService;
    private final IdGenerator<String> idGenerator;
    private final LabelNameVerifier nameVerifier;
    private final CategoryClassifier classifier;

    private CustomCategoryService(TransactionalGraph graph, CypherQueryService queryService,
                                  IdGenerator<String> idGenerator, LabelNameVerifier nameVerifier, CategoryClassifier classifier) {
        // The parent manager opens every transaction through this factory, so all of them come
        // from the same graph.
        super(new GraphTransactionFactory(graph));
        this.graph = graph;
        this.queryService = queryService;
        this.idGenerator = idGenerator;
        this.nameVerifier = nameVerifier;
        this.classifier = classifier;
    }

    public static CustomCategoryService create(TransactionalGraph graph, @Nullable CypherQueryService queryService,
                                               IdGenerator<String> idGenerator, CategoryClassifier classifier) {
        return new CustomCategoryService(graph, queryService, idGenerator, LabelNameVerifier.create(), classifier);
    }

    /**
     * creates a new service with no query service. This service can only be used for deleting labels, but
     * not for adding new labels
     *
     * @param graph       the underlying database graph
     * @param idGenerator the id generator
     * @param classifier  the classifier
     * @return the service
     */
    public static CustomCategoryService create(TransactionalGraph graph, IdGenerator<String> idGenerator, CategoryClassifier classifier) {
        return create(graph, null, idGenerator, classifier);
    }

    @Override
    public Identifier resolve(CategoryDefinition view) {
        // The transaction type is checked before the name; once the label is accepted, the id
        // generator turns it into the identifier.
        requireType(TransactionType.READ_WRITE);
        nameVerifier.verifyName(view.getLabel().orElseThrow(ServerException::new));
        return idGenerator.generate(view.getLabel().orElseThrow(ServerException::new));
    }

    @Override
    public long getRevision(CategoryDefinition view) {
        requireType(TransactionType.READ_WRITE);
        // The database id must be known to the id generator; its string form is the label written
        // onto the matched nodes.
        ModelAccess.requireExists(view.getDatabaseId().orElseThrow(ServerException::new), idGenerator);

        final Node2 node = view.toCategory();
        final String id = view.getDatabaseId().orElseThrow(ServerException::new).asString();

        // queryService is used here, so this needs an instance made with one; the result is the
        // count of distinct nodes labelled.
        final QueryBuilder builder = queryService.builderFor(node);
        return applyLabel(builder.build(), builder.nodeFor(node), id);
    }

    @Override
    public void link(Identifier key, Identifier replacement) {
        // Both identifiers must exist and both names must pass the character check before the
        // rename runs in the current transaction.
        ModelAccess.requireExists(key, idGenerator);
        ModelAccess.requireExists(replacement, idGenerator);
        final String keyString = key.asString();
        final String replacementString = replacement.asString();
        nameVerifier.verifyName(keyString);
        nameVerifier.verifyName(replacementString);
        requireType(TransactionType.READ_WRITE).getValue().renameLabel(keyString, replacementString);
    }

    @Override
    public void refresh() {
        Logger.info("Deleting old custom categories labels");
        // refresh opens its own transaction from graph.beginRead(), separate from the manager's
        // current one. It commits after all deletions and is closed through try-with-resources.
        try (final GraphTransaction transaction = graph.beginRead()) {
            // Matching labels are gathered into a set first, so deleting starts only after the
            // listing is fully read; only user and legacy custom categories are kept.
            final Set<String> labelsToDelete = GraphStatistics.allLabels(transaction)
                    .map(label -> label.name())
                    .filter(this::isCustomCategory)
                    .collect(Collectors.toSet());
            for (String customCategoryLabel : labelsToDelete) {
                Logger.debug("Deleting all labels of type {}", customCategoryLabel);
                deleteLabel(transaction, customCategoryLabel);
            }
            transaction.commit();
        }
        Logger.info("Finished deleting old custom categories labels");
    }

    private boolean isCustomCategory(String label) {
        final CategoryType type = classifier.classify(ModelFactory.identifierOf(label));
        return type == CategoryType.USER_CUSTOM_CATEGORY || type == CategoryType.LEGACY_CUSTOM_CATEGORY;
    }

    @Override
    public void remove(Identifier key) {
        // Deletes within the manager's current transaction, after the existence check.
        GraphTransaction transaction = getCurrentTransaction().getValue();
        ModelAccess.requireExists(key, idGenerator);
        deleteLabel(transaction, key.asString());
    }

    /**
     * A privilege failure from the graph is rethrown as CustomCategoryPrivilegeException with the
     * original as its cause; other failures pass through.
     */
    void deleteLabel(GraphTransaction transaction, String label) {
        try {
            transaction.deleteLabel(label);
        } catch (UnauthorizedException e) {
            throw new CustomCategoryPrivilegeException(e);
        }
    }

    /**
     * Appends a SET and a count to the rendered pattern. With variable n and label Cat1, the tail
     * reads SET n:`Cat1` return count(distinct n) AS count, and it runs with the factory's
     * parameters. The label passes the character check before it is put between backticks.
     */
    long applyLabel(ClauseList clauses, NodePattern node, String label) {
        nameVerifier.verifyName(label);
        final GraphTransaction transaction = getCurrentTransaction().getValue();
        final String basePattern = clauses.describe();
        final String variable = node.requireVariable();
        // The first returned record's count is read as a long; a result with no record ends in
        // ServerException.
        return transaction.insertWithLabel(label, basePattern + " SET " + variable + ":`" + label + "` return count(distinct " + variable + ") AS count", clauses.getFactory().getParams().toMap())
                .stream()
                .findFirst()
                .map(record -> record.get("count"))
                .map(TypeConverters::asLong)
                .orElseThrow(ServerException::new);
    }

    @Override
    protected void rollback(AbstractTransaction transaction) {
        final ValueTransaction<GraphTransaction> current = getCurrentTransaction();
        // The current graph transaction is rolled back and then closed, so the rollback runs while
        // it is still open.
        current.getValue().rollback();
        current.getValue().close();
    }

    @Override
    protected void commit(AbstractTransaction transaction) {
        final ValueTransaction<GraphTransaction> current = getCurrentTransaction();
        // Likewise, commit runs before close, while the transaction is still open.
        current.getValue().commit();
        current.getValue().close();
    }

    @Override
    public void clearCache() {
        // Clearing the cache deletes every custom category label in the graph through refresh.
        refresh();
    }
}
