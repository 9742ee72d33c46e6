/*
 * Creates, applies, renames and deletes custom category labels on graph nodes. Label names are
 * checked with a PropertyNameVerifier and label identities with the label factory before the graph
 * is touched. Apart from cleanup, operations run inside a transaction context managed by the
 * ContextManager base: begin opens one through TransactionFactory, later steps fetch it with
 * current, and onCommit or onRollback finish and close its Neo4j transaction. applyCategory turns
 * a category filter into match clauses and appends a SET of the label, returning how many nodes
 * matched. Cleanup opens its own transaction and removes every label classified as a user or
 * legacy custom category.
 */
package de.cybenix.semspect.server.neo4japp.data;

import de.cybenix.semspect.server.core.exception.LabelOperationException;
import de.cybenix.semspect.server.core.exception.StorageException;
import de.cybenix.semspect.server.core.b.UnsupportedQueryException;
import de.cybenix.semspect.server.core.model.ContextId;
import de.cybenix.semspect.server.core.model.CustomCategory;
import de.cybenix.semspect.server.core.model.Label2;
import de.cybenix.semspect.server.core.service.category.CustomCategoryManager;
import de.cybenix.semspect.server.core.util.naming.IdFactory;
import de.cybenix.semspect.server.neo4japp.db.CategoryClassifier;
import de.cybenix.semspect.server.neo4japp.db.CategoryKind;
import de.cybenix.semspect.server.neo4japp.db.LabelUtils;
import de.cybenix.semspect.server.neo4japp.db.ValueUtils;
import de.cybenix.semspect.server.neo4japp.db.cypher.NodeVariable;
import de.cybenix.semspect.server.neo4japp.db.dossierquery.ClauseBuilder;
import de.cybenix.semspect.server.neo4japp.db.dossierquery.ClauseFactory;
import de.cybenix.utils.common.context.AccessMode;
import de.cybenix.utils.common.context.Context;
import de.cybenix.utils.common.context.ContextManager;
import de.cybenix.utils.common.context.TransactionContext;

import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.neo4j.graphdb.Label;
import org.tinylog.Logger;

/**
 * Facilitates management operations on node labels.
 */
public class CustomCategoryService extends ContextManager<TransactionContext<Neo4jTransaction>>
        implements CustomCategoryManager<Neo4jTransaction> {
    /**
     * Also handed to TransactionFactory, and used directly by deleteOldCategoryLabels for its own
     * transaction.
     */
    private final Neo4jSession sessionProvider;
    private final ClauseFactory queryBuilder;
    private final IdFactory<String> labelFactory;
    private final PropertyNameVerifier nameVerifier;

    /**
     * Decides which existing labels count as custom categories during cleanup.
     */
    private final CategoryClassifier labelTypeResolver;

    private CustomCategoryService(final Neo4jSession sessionProvider,
                                  final ClauseFactory queryBuilder,
                                  final IdFactory<String> labelFactory,
                                  final PropertyNameVerifier nameVerifier,
                                  final CategoryClassifier labelTypeResolver) {
        // Every context begun by this manager wraps a transaction opened from this same session.
        super(new TransactionFactory(sessionProvider));
        this.sessionProvider = sessionProvider;
        this.queryBuilder = queryBuilder;
        this.labelFactory = labelFactory;
        this.nameVerifier = nameVerifier;
        this.labelTypeResolver = labelTypeResolver;
    }

    public static CustomCategoryService create(final Neo4jSession sessionProvider,
                                               @Nullable final ClauseFactory queryBuilder, // Allowed to be null
                                               final IdFactory<String> labelFactory,
                                               final CategoryClassifier labelTypeResolver) {
        return new CustomCategoryService(sessionProvider, queryBuilder, labelFactory, PropertyNameVerifier.create(), labelTypeResolver);
    }

    public static CustomCategoryService create(final Neo4jSession sessionProvider,
                                               final IdFactory<String> labelFactory,
                                               final CategoryClassifier labelTypeResolver) {
        return create(sessionProvider, null, labelFactory, labelTypeResolver);
    }


    @Override
    public Label2 createLabel(final CustomCategory customCategory) {
        begin(AccessMode.READ_WRITE);
        // The name must be present, else UnsupportedQueryException, and must pass the naming rules
        // before the factory turns it into a Label2.
        final var labelName = customCategory.getName().orElseThrow(UnsupportedQueryException::new);
        nameVerifier.validate(labelName);
        return labelFactory.create(customCategory.getName().orElseThrow(UnsupportedQueryException::new));
    }

    @Override
    public long applyCategory(final CustomCategory categorization) {
        begin(AccessMode.READ_WRITE);

        // The label must be one the label factory accepts; this is checked before any query is
        // built.
        CustomCategoryManager.verifyLabel(categorization.getLabel().orElseThrow(UnsupportedQueryException::new), labelFactory);

        final var filter = categorization.getFilter();
        final var labelName = categorization.getLabel().orElseThrow(UnsupportedQueryException::new).getName();

        // The filter is compiled into match clauses plus the variable of the matched nodes, which
        // applyLabel then extends.
        final var queryBuild = queryBuilder.build(filter);

        return applyLabel(queryBuild.getClauses(), queryBuild.getNodeVariable(filter), labelName);
    }

    @Override
    public void renameLabel(final Label2 oldLabelId, final Label2 newLabelId) {
        // Both labels and both names are checked before a context is begun, so a rejected name
        // fails without opening a transaction.
        CustomCategoryManager.verifyLabel(oldLabelId, labelFactory);
        CustomCategoryManager.verifyLabel(newLabelId, labelFactory);

        final var oldLabel = oldLabelId.getName();
        final var newLabel = newLabelId.getName();

        nameVerifier.validate(oldLabel);
        nameVerifier.validate(newLabel);

        final var context = begin(AccessMode.READ_WRITE);

        // The rename runs in the transaction of the context just begun, which stays open until
        // that context is committed or rolled back.
        context.get().renameLabel(oldLabel, newLabel);
    }

    @Override
    public void deleteOldCategoryLabels() {
        Logger.info("Deleting old custom categories labels");
        // Uses its own read transaction from the session instead of the managed context, and
        // commits it at the end.
        try(final var tx = sessionProvider.beginRead()) {
            // Labels are collected into a set before any is deleted, so deletion runs over a fixed
            // set instead of the live label stream.
            final var oldLabels =
            LabelUtils.streamLabels(tx)
                    .map(Label::name)
                    .filter(this::isCustomCategory)
                    .collect(Collectors.toSet());
            for (final String oldLabel : oldLabels) {
                Logger.debug("Deleting all labels of type {}", oldLabel);
                deleteLabel(tx, oldLabel);
            }
            tx.commit();
        }
        Logger.info("Finished deleting old custom categories labels");
    }

    private boolean isCustomCategory(final String label) {
        // Only user and legacy custom category kinds are selected; labels of any other kind are
        // left alone.
        final var type = labelTypeResolver.classify(ContextId.of(label));
        return  type == CategoryKind.USER_CUSTOM_CATEGORY || type == CategoryKind.LEGACY_CUSTOM_CATEGORY;
    }

    @Override
    public void removeLabel(final Label2 label) {
        // Requires a context already begun by an earlier call; the label is removed within that
        // context's transaction.
        final var context = current();
        final var tx = context.get();

        CustomCategoryManager.verifyLabel(label, labelFactory);
        final var categoryName = label.getName();
        deleteLabel(tx, categoryName);
    }

    /**
     * Converts the label error into a StorageException, so callers see it as a storage failure.
     */
    void deleteLabel(final Neo4jTransaction tx, final String label) {
        try {
            tx.deleteLabel(label);
        } catch (LabelOperationException e) {
            throw new StorageException(e);
        }
    }

    /**
     * Adds a label to all nodes matched by the given clauses.
     * @param filter The clauses used to match nodes
     * @param nodeVar the variable of the matched nodes
     * @param labelName the desired label name
     * @return the amount of labeled nodes
     */
    long applyLabel(final ClauseBuilder filter, final NodeVariable nodeVar, final String labelName) {
        // The name is validated before it is placed between backticks in the query text.
        nameVerifier.validate(labelName);
                final var context = current();
                final var tx = context.get();

                // build() yields the match part as query text; the SET and count are appended as
                // plain text, while the filter's parameters are passed separately.
                final var escapedLabel = filter.build();

                final var node = nodeVar.getName();

        // Example: with node variable n and label Foo, the appended text is SET n:`Foo` return
        // count(distinct n) AS count. Distinct counts a node once even if the match reaches it
        // several times, and a missing row throws UnsupportedQueryException.
        return tx
                .runWithLabel(labelName,
                              escapedLabel + " SET " + node + ":`" + labelName + "` return count(distinct " + node + ") AS count",
                              filter.getContext().getParameters().toMap())
                .stream()
                .findFirst().map(record -> record.get("count"))
                .map(ValueUtils::toLong)
                .orElseThrow(UnsupportedQueryException::new);
    }

    @Override
    protected void onRollback(final Context state) {
        final TransactionContext<Neo4jTransaction> context = current();
        context.get().rollback();
        context.get().close();
    }

    @Override
    protected void onCommit(final Context state) {
        final TransactionContext<Neo4jTransaction> context = current();
        context.get().commit();
        context.get().close();
    }

    /**
     * Cleanup here means removing the old custom category labels.
     */
    @Override
    public void cleanUp() {
        deleteOldCategoryLabels();
    }
}
