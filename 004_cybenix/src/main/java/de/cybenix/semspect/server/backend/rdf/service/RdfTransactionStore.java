package de.cybenix.semspect.server.backend.rdf.service;

import de.cybenix.semspect.server.backend.rdf.DatabaseContext;
import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.model.CategoryDefinition;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.access.ModelAccess;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.store.exploration.ExplorationManager;
import de.cybenix.semspect.store.exploration.traversal.CenterExploration;
import de.cybenix.utils.transaction.AbstractTransaction;
import de.cybenix.utils.transaction.TransactionManager;
import de.cybenix.utils.transaction.TransactionType;
import de.cybenix.utils.transaction.ValueTransaction;

/**
 * Transaction manager that also acts as model access for categories in the default user
 * exploration. Identifiers come from category labels. Linking, removing and clearing edit the
 * exploration's category list, and resolve and these writes first require a read-write transaction
 * through requireType.
 */
public class RdfTransactionStore extends TransactionManager<ValueTransaction<DatabaseContext>>
        implements ModelAccess<DatabaseContext> {

    private final CategoryLabeler categoryLabeler;
    private final DossierPropertyStore propertyStore;
    private final DatabaseContext rdfBackend;

    protected RdfTransactionStore(CategoryLabeler categoryLabeler, DossierPropertyStore propertyStore, DatabaseContext rdfBackend) {
        // The factory hands the same backend to each transaction this manager creates.
        super(new RdfTransactionFactory(rdfBackend));
        this.categoryLabeler = categoryLabeler;
        this.propertyStore = propertyStore;
        this.rdfBackend = rdfBackend;
    }

    public static RdfTransactionStore create(CategoryLabeler categoryLabeler, DossierPropertyStore propertyStore, DatabaseContext rdfBackend) {
        return new RdfTransactionStore(categoryLabeler, propertyStore, rdfBackend);
    }

    @Override
    public Identifier resolve(CategoryDefinition definition) {
        requireType(TransactionType.READ_WRITE);

        // Throws ServerError when the definition has no label.
        return ModelFactory.identifierOf(definition.getLabel()
                .orElseThrow(ServerError::new));
    }

    @Override
    public long getRevision(CategoryDefinition definition) {
        // Explores the category to depth 1, registers that exploration under the definition's
        // database id and description, and returns its size. ServerError is thrown when the
        // database id or description is missing.
        CenterExploration explorer = RdfExplorationUtils.exploreNode(definition.toCategory(),
                rdfBackend.getDefaultUserExploration(), categoryLabeler, propertyStore, 1);

        rdfBackend.getDefaultUserExploration().addCategory(definition.getDatabaseId().orElseThrow(ServerError::new)
                .asString(), definition.getDescription().orElseThrow(ServerError::new), explorer);

        return explorer.size();
    }

    @Override
    public void link(Identifier source, Identifier target) {
        requireType(TransactionType.READ_WRITE);

        // The source name is passed first and the target name second; the two remaining arguments
        // are null.
        rdfBackend.getDefaultUserExploration().editCategory(source.asString(), target.asString(), null, null);
    }

    @Override
    public void clearCache() {
        requireType(TransactionType.READ_WRITE);

        ExplorationManager explorationManager = rdfBackend.getDefaultUserExploration();
        // Removes each category listed by the manager, by its name.
        explorationManager.getCategories().forEach(centerExplorationDescription ->
            explorationManager.removeCategory(centerExplorationDescription.getName()));
    }

    @Override
    public void remove(Identifier identifier) {
        requireType(TransactionType.READ_WRITE);

        rdfBackend.getDefaultUserExploration().removeCategory(identifier.asString());
    }

    @Override
    public void refresh() {
        // refresh is a no-op for RDF
    }

    @Override
    protected void rollback(AbstractTransaction transaction) {
        ((ValueTransaction) getCurrentTransaction()).close();
    }

    @Override
    protected void commit(AbstractTransaction transaction) {
        ((ValueTransaction) getCurrentTransaction()).close();
    }

}
