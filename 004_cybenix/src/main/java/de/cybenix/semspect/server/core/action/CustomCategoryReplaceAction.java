/*
 * Moves a custom category to a new id with a new label and description. In one read-write cache
 * transaction it reads the entry at the old id, creates the new entry through the create function,
 * then deletes the old one through the delete function, passing deleteOld to both. Any throwable
 * rolls the transaction back and is rethrown. On success, update stamps the created entry with the
 * current backend data version.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.cache.CacheTransaction;
import de.cybenix.semspect.server.core.customcategory.CustomCategoryStore;
import de.cybenix.semspect.server.core.mapping.CustomCategoryMapper;
import de.cybenix.semspect.server.core.mapping.ServiceFactory;
import de.cybenix.semspect.server.core.model.CategoryDefinition;
import de.cybenix.semspect.server.core.model.DataVersionId;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.utils.transaction.TransactionType;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import org.tinylog.Logger;

public class CustomCategoryReplaceAction implements CustomCategoryCommand
{
    private final Identifier newPath;
    private final Identifier oldPath;

    private final String label;
    private final String description;
    private final boolean deleteOld;
    private final CustomCategoryStore store;
    private final BiFunction<CategoryDefinition, Boolean, CustomCategoryResultAction> createCategory;
    private final BiFunction<Identifier, Boolean, BackendDataVersionAction> deleteCategory;
    private final Supplier<DataVersionId> versionSupplier;
    private final ServiceFactory serviceFactory;

    public CustomCategoryReplaceAction(
            Identifier newPath,
            Identifier oldPath,
            String label,
            String description,
            boolean deleteOld,
            CustomCategoryStore store,
            BiFunction<CategoryDefinition, Boolean, CustomCategoryResultAction> createCategory,
            BiFunction<Identifier, Boolean, BackendDataVersionAction> deleteCategory,
            Supplier<DataVersionId> versionSupplier,
            ServiceFactory serviceFactory
    )
    {
        this.newPath = newPath;
        this.oldPath = oldPath;
        this.label = label;
        this.description = description;
        this.deleteOld = deleteOld;
        this.store = store;
        this.createCategory = createCategory;
        this.deleteCategory = deleteCategory;
        this.versionSupplier = versionSupplier;
        this.serviceFactory = serviceFactory;
    }

    /**
     * This method replaces a given custom category.
     *
     * @return The created definition with the current backend data version
     */
    public CustomCategoryDefinitionDTO update()
    {

        // The version is read only after replace has committed, so it follows the move.
        return replace().setBackendDataVersion(versionSupplier.get().asString());
    }

    public CustomCategoryDefinitionDTO replace()
    {
        Logger.debug("Replacing {} with other path {}", oldPath, newPath);
        CustomCategoryMapper mapper = serviceFactory.createCustomCategoryMapper();
        try (CacheTransaction transaction = store.start(TransactionType.READ_WRITE))
        {
            try
            {
                CustomCategoryDefinitionDTO oldDto = store.get(oldPath);
                // Only node id and state come from the old entry; id, label and description come
                // from the constructor, and no other old field is copied.
                CustomCategoryDefinitionDTO newDto = new CustomCategoryDefinitionDTO()
                        .setId(newPath).setLabel(label).setDescription(description)
                        .setNodeId(oldDto.getNodeId()).setState(oldDto.getState());
                // Creation comes before the delete, so if it throws, the delete never runs and the
                // transaction is rolled back; a result of another type fails the cast with
                // ClassCastException and is rolled back the same way.
                var dto = (CustomCategoryDefinitionDTO) createCategory.apply(
                                mapper.toCustomCategory(newDto),
                                deleteOld
                        )
                        .execute();

                deleteCategory.apply(oldPath, deleteOld).execute();

                transaction.commit();
                return dto;
            }
            catch (Throwable e)
            {
                // Errors and exceptions alike roll back before being rethrown; the created entry
                // is returned only after commit succeeds.
                transaction.rollback();
                throw e;
            }
        }
    }


    @Override
    public DataTransferObject execute()
    {
        return update();
    }
}
