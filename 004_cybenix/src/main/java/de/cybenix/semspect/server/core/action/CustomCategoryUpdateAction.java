/*
 * Applies an edited custom category definition to the stored entry, the model database and the
 * category labeler. Inside one read-write cache transaction it validates the definition, loads the
 * stored entry by id and returns it unchanged when it equals the submitted DTO. Otherwise
 * replaceVersion carries the stored flags and node id into the new DTO, resolves its database id
 * in a separate model transaction, replaces the store entry and moves the labeler mapping to the
 * new database id. update then stamps the result with the current backend data version.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.cache.CacheTransaction;
import de.cybenix.semspect.server.core.access.ModelAccess;
import de.cybenix.semspect.server.core.customcategory.CustomCategoryStore;
import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.explorations.SavedExplorationStore;
import de.cybenix.semspect.server.core.mapping.CustomCategoryMapper;
import de.cybenix.semspect.server.core.mapping.ServiceFactory;
import de.cybenix.semspect.server.core.model.CategoryDefinition;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.DataVersionId;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.element.Elements;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.validation.category.ValidatorFactory;
import de.cybenix.utils.transaction.TransactionType;
import de.cybenix.utils.transaction.ValueTransaction;

import java.util.Set;
import java.util.function.Supplier;

import org.tinylog.Logger;

public class CustomCategoryUpdateAction implements CustomCategoryAction
{
    private final CategoryDefinition definition;
    private final CategoryLabeler categoryLabeler;
    private final CustomCategoryStore store;

    private final SavedExplorationStore explorationStore;

    private final ModelAccess<?> modelAccess;
    private final Supplier<DataVersionId> versionSupplier;
    private final ServiceFactory serviceFactory;

    CustomCategoryUpdateAction(
            CategoryDefinition definition,
            CategoryLabeler categoryLabeler,
            CustomCategoryStore store,
            SavedExplorationStore explorationStore,
            ModelAccess<?> modelAccess,
            Supplier<DataVersionId> versionSupplier,
            ServiceFactory serviceFactory
    )
    {

        this.definition = definition;
        this.categoryLabeler = categoryLabeler;

        this.store = store;
        this.explorationStore = explorationStore;
        this.modelAccess = modelAccess;
        this.versionSupplier = versionSupplier;
        this.serviceFactory = serviceFactory;
    }

    /**
     * This method updates a given custom category with the given definition.
     *
     * @return The updated definition with the current backend data version
     */
    public CustomCategoryDefinitionDTO update()
    {

        return validateAndApply().setBackendDataVersion(versionSupplier.get().asString());
    }

    public CustomCategoryDefinitionDTO validateAndApply()
    {
        CustomCategoryMapper mapper = serviceFactory.createCustomCategoryMapper();
        try (CacheTransaction transaction = store.start(TransactionType.READ_WRITE))
        {
            try
            {
                Logger.debug("Test validity of custom category definition {}", definition);
                // The id must be present. An absent id throws ServerError before validate runs. A
                // rename carries no state and no node id (the stored ones are kept), so no check walks them.
                new ValidatorFactory(categoryLabeler, store, mapper, explorationStore, serviceFactory)
                        .builder().withIdRequired().withLabelRequired().withCategory(definition.getId().orElseThrow(ServerError::new))
                        .check(definition);
                Identifier categoryId = definition.getId().orElseThrow(ServerError::new);
                CustomCategoryDefinitionDTO old = store.get(categoryId);
                // The equal branch returns before commit and without rollback, so
                // try-with-resources closes a transaction in which this method has written
                // nothing.
                if (old.equals(definition.getDto()))
                {
                    // nothing to do:
                    Logger.debug("Nothing to do");
                    return old;
                }
                // Commit happens only after both the store and the labeler are updated; a
                // throwable from either rolls the cache transaction back.
                CustomCategoryDefinitionDTO updated = replaceVersion(categoryId, old, mapper);
                transaction.commit();
                return updated;
            }
            catch (Throwable e)
            {
                transaction.rollback();
                throw e;
            }
        }
    }


    private CustomCategoryDefinitionDTO replaceVersion(
            Identifier categoryId,
            CustomCategoryDefinitionDTO old,
            CustomCategoryMapper mapper
    )
    {
        // The stored state, error message, disabled flag, language configuration and node id
        // override whatever the submitted DTO holds, so an update changes only its other fields.
        CustomCategoryDefinitionDTO newVersion = definition.getDto();
        newVersion.setState(old.getState());
        newVersion.setErrorMessage(old.getErrorMessage());
        newVersion.setDisabled(old.isDisabled());
        newVersion.setLanguageConfigurationDTO(old.getLanguageConfigurationDTO());
        newVersion.setNodeId(old.getNodeId());
        // Must run before the store write, because it sets on newVersion the new database id that
        // store.replace then saves.
        syncDatabaseId(newVersion, old, mapper);
        // The pre-update database id; the labeler mapping under it is removed below.
        Identifier oldDbId = ModelFactory.identifierOf(old.getDatabaseId());

        store.replace(categoryId, newVersion);

        // Looked up by category id before any labeler change, so the same Category2 object is
        // re-registered under the new database id and relabeled.
        final Category2 category = this.categoryLabeler.findDefinition(categoryId).getCategory();
        this.categoryLabeler.remove(oldDbId); // remove the old database id before attaching the new one
        // The id is taken from the definition rather than from newVersion; ServerError is thrown
        // if the definition has none.
        this.categoryLabeler.put(this.definition.getDatabaseId().orElseThrow(ServerError::new), category);
        this.categoryLabeler.addLabel(category, Elements.none(), Keyword.EMPTY, Set.of(newVersion.getLabel()));
        // A description is added only when the definition carries one.
        this.definition.getDescription().ifPresent(description -> this.categoryLabeler.addDescription(category, Elements.none(), Keyword.EMPTY, Set.of(description)));
        this.categoryLabeler.setCategoryDefinition(category, mapper.toCustomCategory(newVersion));
        return newVersion;
    }

    private void syncDatabaseId(
            CustomCategoryDefinitionDTO newVersion,
            CustomCategoryDefinitionDTO old,
            CustomCategoryMapper mapper
    )
    {
        // Commits independently of the cache transaction and before the store is written; a
        // throwable here is rolled back and rethrown into validateAndApply, which then rolls back
        // the cache transaction as well.
        try (ValueTransaction transaction = modelAccess.start(TransactionType.READ_WRITE))
        {
            try
            {
                CategoryDefinition definition = mapper.toCustomCategory(newVersion);
                // The new definition is resolved to a database id, and the old id is then linked
                // to it in the model.
                Identifier id = modelAccess.resolve(definition);
                newVersion.setDatabaseId(id);
                Identifier oldDatabaseId = ModelFactory.identifierOf(old.getDatabaseId());

                modelAccess.link(oldDatabaseId, id);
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
    public DataTransferObject execute()
    {
        return update();
    }
}
