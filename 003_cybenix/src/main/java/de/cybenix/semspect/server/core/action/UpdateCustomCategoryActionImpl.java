/*
 * Updates an existing custom category from an edited view. It validates the view with the update
 * rule chain and compares it with the stored definition. If they differ, it copies the runtime
 * fields from the stored one, re-resolves the database id in the object store, saves the
 * definition and rebinds the category graph node to the new key. The work runs in one read-write
 * cache transaction, with a separate object store transaction for the database id, and the result
 * is stamped with the backend data version.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.exception.MissingValueException;
import de.cybenix.semspect.server.core.factory.ReportHelper;
import de.cybenix.semspect.server.core.factory.ServiceFactory;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.CustomCategoryView;
import de.cybenix.semspect.server.core.model.DataVersionId;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Key;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.Text;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.label.Labels;
import de.cybenix.semspect.server.core.service.customcategory.CategoryDefinitionSource;
import de.cybenix.semspect.server.core.service.savedexploration.SavedExplorationCache;
import de.cybenix.semspect.server.core.category.graph.CategoryGraph;
import de.cybenix.semspect.server.core.service.graph.category.CategoryGraphs;
import de.cybenix.semspect.server.core.store.ObjectStore;
import de.cybenix.semspect.server.core.service.transactioncache.CacheTransaction;
import de.cybenix.semspect.server.core.validation.rules.RuleFactory;
import de.cybenix.utils.transaction.ObjectTransaction;
import de.cybenix.utils.transaction.TransactionType;

import java.util.function.Supplier;

import org.tinylog.Logger;

public class UpdateCustomCategoryActionImpl implements UpdateCustomCategoryAction
{
    private final CustomCategoryView categoryDefinition;
    private final CategoryGraph graphWriter;
    private final CategoryDefinitionSource categoryConverter;
    private final SavedExplorationCache savedExplorationCache;
    private final ObjectStore<?> objectStore;
    private final Supplier<DataVersionId> backendVersionSupplier;
    private final ServiceFactory graphContext;

    UpdateCustomCategoryActionImpl(
        CustomCategoryView categoryDefinition,
        CategoryGraph graphWriter,
        CategoryDefinitionSource categoryConverter, 
        SavedExplorationCache savedExplorationCache,
        ObjectStore<?> objectStore,
        Supplier<DataVersionId> backendVersionSupplier,
        ServiceFactory graphContext)
    {
        this.categoryDefinition = categoryDefinition;
        this.graphWriter = graphWriter;
        this.categoryConverter = categoryConverter;
        this.savedExplorationCache = savedExplorationCache;
        this.objectStore = objectStore;
        this.backendVersionSupplier = backendVersionSupplier;
        this.graphContext = graphContext;
    }

    public CustomCategoryDefinitionDTO updateWithVersion()
    {
        return updateDefinition()
            .setBackendDataVersion(
                backendVersionSupplier.get().getValue()
            );
    }

    public CustomCategoryDefinitionDTO updateDefinition()
    {
        // A new report helper per call, used for validation and for every view made of the updated
        // DTO.
        ReportHelper helper = graphContext.createReportHelper();
        try (CacheTransaction transaction = categoryConverter.beginTransaction(TransactionType.READ_WRITE))
        {
            try
            {
                Logger.debug("Test validity of custom category definition {}", categoryDefinition);
                // The view's id is read while the chain is built, so a view without an id fails
                // with MissingValueException before any rule runs.
                new RuleFactory(
                        graphWriter,
                        categoryConverter,
                        helper,
                        savedExplorationCache,
                        graphContext)
                    .builder()
                        .forUpdate()
                        .withValidLabel()
                        .withDisabledCategories()
                        .withExistingId(
                            categoryDefinition
                                .getId()
                                .orElseThrow(MissingValueException::new)
                        )
                        .withValidDefinition()
                        .withoutCycles()
                    .check(categoryDefinition);

                Identifier id = categoryDefinition
                    .getId()
                    .orElseThrow(MissingValueException::new);
                CustomCategoryDefinitionDTO current = categoryConverter
                    .definitionOf(id)
                    ;

                // If the incoming DTO equals the stored one, the stored one is returned without
                // writing or committing; try-with-resources then closes the transaction.
                if (current.equals(categoryDefinition.getDto())) {
                    Logger.debug("Nothing to do");
                    return current;
                }

                CustomCategoryDefinitionDTO updated = applyDefinition(id, current, helper);
                transaction.commit();
                return updated;
            }
            catch (Throwable throwable)
            {
                // Any failure, including one from the nested object store step, rolls back the
                // cache transaction and is rethrown unchanged.
                transaction.rollback();
                throw throwable;
            }
        }
    }

    /**
     * The incoming DTO keeps its edited fields, but state, error message, disabled flag, language
     * configuration and node id are copied from the stored definition, so an edit never changes
     * them. The database id is updated next, then the definition is saved under the same id, then
     * the graph is updated.
     */
    private CustomCategoryDefinitionDTO applyDefinition(
        Identifier id, 
        CustomCategoryDefinitionDTO current, 
        ReportHelper helper)
    {
        CustomCategoryDefinitionDTO updated = categoryDefinition.getDto();
        updated.setState(current.getState());
        updated.setErrorMessage(current.getErrorMessage());
        updated.setDisabled(current.isDisabled());
        updated.setLanguageConfigurationDTO(current.getLanguageConfigurationDTO());
        updated.setNodeId(current.getNodeId());
        persistDatabaseId(updated, current, helper);
        // The stored definition's database id is needed to unbind the old key from the graph
        // below.
        Identifier oldDatabaseId = ModelFactory.identifierOf(current.getDatabaseId());

        categoryConverter.update(id, updated);

        CategoryGraph graph = CategoryGraphs.wrapGraph(graphWriter);

        // The key is looked up by category id before the old database id is removed.
        Key key = graph
            .lookup(id)
            .getKey();
        graph.removeKey(oldDatabaseId);
        // The view must carry a database id at this point, or MissingValueException is thrown
        // after the definition has already been updated in the converter; the rollback then covers
        // it.
        graph.bindNode(
            categoryDefinition
                .getDatabaseId()
                .orElseThrow(MissingValueException::new),
            key
        );
        graph.setLabelValue((Category2) key, Labels.identity(), Text.EMPTY, updated.getLabel());
        graph.setLabelValue((Category2) key, Labels.identity(), Text.EMPTY, updated.getDescription());
        // The entry is replaced by a fresh view of the updated DTO.
        graph.setEntry(key, helper.createView(updated));
        return updated;
    }

    /**
     * Resolves a new database id from a view of the updated DTO, sets it on that DTO and swaps the
     * old key for it in the object store. Its own transaction commits before the cache transaction
     * does; if a later step fails, only the cache transaction is rolled back.
     */
    private void persistDatabaseId(
        CustomCategoryDefinitionDTO updated, 
        CustomCategoryDefinitionDTO current,
        ReportHelper helper)
    {
        try (ObjectTransaction transaction = objectStore.beginTransaction(TransactionType.READ_WRITE))
        {
            try
            {
                CustomCategoryView view = helper.createView(updated);
                Identifier databaseId = objectStore.resolveKey(view);
                updated.setDatabaseId(databaseId);
                objectStore.replaceKey(ModelFactory.identifierOf(current.getDatabaseId()), databaseId);
                transaction.commit();
            }
            catch (Throwable throwable)
            {
                transaction.rollback();
                throw throwable;
            }
        }
    }

    @Override 
    public DataTransferObject execute() {
        return updateWithVersion();
    }
}
