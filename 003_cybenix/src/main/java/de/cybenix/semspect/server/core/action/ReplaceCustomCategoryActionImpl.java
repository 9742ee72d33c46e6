/*
 * Replaces a stored custom category with a new one under another path. It reads the old definition
 * and builds a replacement carrying the new id, label and description while keeping the old node
 * id and state. The replacement is created through the creator function, then the replacer action
 * runs on the old path. Both steps run inside one read-write cache transaction that commits only
 * if both succeed, and the created definition is returned stamped with the backend data version.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.factory.ReportHelper;
import de.cybenix.semspect.server.core.factory.ServiceFactory;
import de.cybenix.semspect.server.core.model.CustomCategoryView;
import de.cybenix.semspect.server.core.model.DataVersionId;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.service.customcategory.CategoryDefinitionSource;
import de.cybenix.semspect.server.core.service.transactioncache.CacheTransaction;
import de.cybenix.utils.transaction.TransactionType;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import org.tinylog.Logger;

public class ReplaceCustomCategoryActionImpl implements ReplaceCustomCategoryAction
{
    private final Identifier oldPath;
    private final Identifier newPath;
    /**
     * Becomes the replacement's label; the replacement's id comes from newPath.
     */
    private final String newId;
    /**
     * Becomes the replacement's description.
     */
    private final String newLabelSource;
    private final boolean newEnabled;
    private final CategoryDefinitionSource categoryConverter;
    /**
     * Builds the create action from a view of the replacement and the enabled flag.
     */
    private final BiFunction<CustomCategoryView, Boolean,
        CustomCategoryAction> creator;
    /**
     * Builds the action run on the old path, given the same enabled flag.
     */
    private final BiFunction<Identifier, Boolean,
        NodeChildrenAction> replacer;
    private final Supplier<DataVersionId> backendVersionSupplier;
    private final ServiceFactory graphContext;

    public ReplaceCustomCategoryActionImpl(
        Identifier oldPath, 
        Identifier newPath,
        String newId, 
        String newLabelSource,
        boolean newEnabled,
        CategoryDefinitionSource categoryConverter,
        BiFunction<CustomCategoryView, Boolean,
            CustomCategoryAction> creator,
        BiFunction<Identifier, Boolean,
            NodeChildrenAction> replacer,
        Supplier<DataVersionId> backendVersionSupplier,
        ServiceFactory graphContext
    ) 
    {
        this.oldPath = oldPath;
        this.newPath = newPath;
        this.newId = newId;
        this.newLabelSource = newLabelSource;
        this.newEnabled = newEnabled;
        this.categoryConverter = categoryConverter;
        this.creator = creator;
        this.replacer = replacer;
        this.backendVersionSupplier = backendVersionSupplier;
        this.graphContext = graphContext;
    }

    public CustomCategoryDefinitionDTO replaceWithVersion()
    {
        return replaceCategory()
            .setBackendDataVersion(
                backendVersionSupplier.get().getValue()
            );
    }

    public CustomCategoryDefinitionDTO replaceCategory()
    {
        Logger.debug("Replacing {} with other path {}", newPath, oldPath);
        ReportHelper helper = graphContext.createReportHelper();

        try (CacheTransaction transaction = categoryConverter.beginTransaction(TransactionType.READ_WRITE))
        {
            try
            {
                // Read first so node id and state carry over into the replacement; the old path
                // must have a stored definition.
                CustomCategoryDefinitionDTO current = categoryConverter.definitionOf(oldPath);
                CustomCategoryDefinitionDTO replacement = new CustomCategoryDefinitionDTO()
                    .setId(newPath)
                    .setLabel(newId)
                    .setDescription(newLabelSource)
                    .setNodeId(current.getNodeId())
                    .setState(current.getState())    
                    ;
                
                CustomCategoryDefinitionDTO created = creator.apply(
                    helper.createView(replacement),
                    newEnabled
                ).execute();
                // Runs only after creation succeeded, with the same enabled flag; a failed
                // creation never reaches the old path here.
                replacer.apply(oldPath, newEnabled).execute();
                transaction.commit();

                return created;
            }
            catch (Throwable throwable)
            {
                // Any failure from reading, creating or replacing rolls back the cache transaction
                // and is rethrown unchanged.
                transaction.rollback();
                throw throwable;
            }
        }
    }

    @Override
    public DataTransferObject execute() {
        return replaceWithVersion();
    }
}
