/*
 * Saves a custom category definition by validating it, writing it through the model access and
 * label writer, and caching the resulting DTO. create() calls saveCustomCategory, which holds a
 * read-write cache transaction around both validation and writeCustomCategory; writeCustomCategory
 * holds its own model transaction. The varargs options decide three things: whether a new id is
 * minted, whether the database id is resolved from the model, and whether the cache transaction is
 * rolled back on failure. The DTO reached through the definition is filled with both ids,
 * returned, and then stamped with the backend data version.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.CategoryDefinition;
import de.cybenix.semspect.server.core.model.DataVersionId;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.error.CustomCategoryPrivilegeException;
import de.cybenix.semspect.server.core.error.IllegalNameException;
import de.cybenix.semspect.server.core.error.SemspectException;
import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.error.UnauthorizedException;
import de.cybenix.semspect.server.core.mapping.CustomCategoryMapper;
import de.cybenix.semspect.server.core.mapping.ServiceFactory;
import de.cybenix.semspect.server.core.customcategory.CustomCategoryStore;
import de.cybenix.semspect.server.core.access.ModelAccess;
import de.cybenix.semspect.server.core.explorations.SavedExplorationStore;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.cache.CacheTransaction;
import de.cybenix.semspect.server.core.category.LabelWriter;
import de.cybenix.semspect.server.core.support.naming.UuidNameScheme;
import de.cybenix.semspect.server.core.validation.category.ValidationBuilder;
import de.cybenix.semspect.server.core.validation.category.ValidatorFactory;
import de.cybenix.utils.collect.ArrayUtils;
import de.cybenix.utils.transaction.Transaction;
import de.cybenix.utils.transaction.TransactionType;

import java.util.function.Supplier;

import org.tinylog.Logger;

public class CustomCategorySaveAction implements CustomCategoryResultAction {
    /**
     * Supplies the identifier for a new category when CREATE_NEW_ID is set. Its prefix is fixed
     * here, and create is always called with an empty string.
     */
    private final UuidNameScheme<String> idGenerator = new UuidNameScheme<>("semspect_custom_category_id_");
    private final CategoryDefinition definition;
    /**
     * An empty array means the definition must already carry both its id and its database id, and
     * any failed save is rolled back.
     */
    private final RollbackOption[] saveOptions;

    private final CategoryLabeler categoryLabeler;
    private final CustomCategoryStore customCategoryStore;
    private final DefinitionStore definitionStore;
    private final ModelAccess<?> modelAccess;
    private final Supplier<DataVersionId> backendVersionSupplier;
    private final SavedExplorationStore savedExplorationStore;
    private final ServiceFactory serviceFactory;

    CustomCategorySaveAction(CategoryDefinition definition,
            CategoryLabeler categoryLabeler,
            CustomCategoryStore customCategoryStore,
            DefinitionStore definitionStore,
            ModelAccess<?> modelAccess,
            SavedExplorationStore savedExplorationStore,
            Supplier<DataVersionId> backendVersionSupplier,
            ServiceFactory serviceFactory,
            RollbackOption... saveOptions) {
        this.definition = definition;
        this.categoryLabeler = categoryLabeler;
        this.customCategoryStore = customCategoryStore;
        this.definitionStore = definitionStore;
        this.modelAccess = modelAccess;
        this.savedExplorationStore = savedExplorationStore;
        this.backendVersionSupplier = backendVersionSupplier;
        this.serviceFactory = serviceFactory;
        this.saveOptions = saveOptions;
    }

    /**
     * The backend data version is read only after saveCustomCategory has returned, so after the
     * cache transaction is closed; its string form is set on the returned DTO.
     */
    public CustomCategoryDefinitionDTO create() {
        return saveCustomCategory()
                .setBackendDataVersion(backendVersionSupplier.get().asString());
    }

    private CustomCategoryDefinitionDTO saveCustomCategory() {
        // One mapper per save, handed to the validator factory below.
        CustomCategoryMapper mapper = serviceFactory.createCustomCategoryMapper();

        // The cache transaction spans validation, the model write and the final cache put, so both
        // puts into customCategoryStore happen inside it.
        try (CacheTransaction transaction = customCategoryStore.start(TransactionType.READ_WRITE)) {
            try {
                Logger.debug("Test validity of custom category definition {}", definition);

                // With CREATE_NEW_ID the definition must carry no id; otherwise it must carry one.
                // The remaining checks apply in both cases and all run before anything is written.
                new ValidatorFactory(
                        categoryLabeler,
                        customCategoryStore,
                        mapper,
                        savedExplorationStore,
                        serviceFactory
                ).builder()
                        .applyIf(ArrayUtils.contains(saveOptions, RollbackOption.CREATE_NEW_ID),
                                ValidationBuilder::withIdForbidden,
                                ValidationBuilder::withIdRequired)
                        .withStateRequired()
                        .withParentRequired()
                        .withNodeForbidden()
                        .withCycleCheck()
                        .withLabelRequired()
                        .withEmptyCategorySet()
                        .withNodeIdRequired()
                        .withParentForbidden()
                        .check(definition);

                // Runs after the builder checks and still before any write.
                ActionUtils.validateRootNode(definition);

                // This write commits its own transaction on modelAccess before returning,
                // so it is committed before this cache transaction commits or rolls back.
                CustomCategoryDefinitionDTO result = writeCustomCategory();

                // Keyed by the id string that writeCustomCategory just set on the DTO, so with
                // CREATE_NEW_ID this is the generated id.
                customCategoryStore.put(ModelFactory.identifierOf(result.getId()), result);

                // Reached only when validation, the model write and the cache put have all
                // succeeded.
                transaction.commit();

                return result;
            } catch (UnauthorizedException e) {
                transaction.rollback();
                throw new CustomCategoryPrivilegeException(e);
            } catch (Throwable e) {
                if (!ArrayUtils.contains(saveOptions, RollbackOption.DO_NOT_ROLLBACK_ON_FAILURE)) {
                    transaction.rollback();
                }
                throw e;
            }
        }
    }

    /**
     * Performs the write in a fixed order: pick the id, pick the database id, set both on the DTO,
     * cache it, write labels at the model's current revision, then commit. A SemspectException
     * leaves unchanged; any other Exception, runtime ones included, is wrapped in java.lang.Error.
     */
    private CustomCategoryDefinitionDTO writeCustomCategory() {
        try {
            try (Transaction transaction = modelAccess.start(TransactionType.READ_WRITE)) {
                try {
                    Logger.debug("Write custom category {}", definition);

                    Identifier id;
                    // With CREATE_NEW_ID a freshly generated identifier is used; otherwise the
                    // definition's id is required, and a missing one ends the write with
                    // ServerError.
                    if (hasOption(RollbackOption.CREATE_NEW_ID)) {
                        id = idGenerator.create("");
                    } else {
                        id = definition.getId().orElseThrow(ServerError::new);
                    }

                    Identifier databaseId;
                    // With CREATE_NEW_DATABASE_ID the model access resolves the database id from
                    // the definition; otherwise the definition must already carry one.
                    if (hasOption(RollbackOption.CREATE_NEW_DATABASE_ID)) {
                        databaseId = modelAccess.resolve(definition);
                    } else {
                        databaseId = definition.getDatabaseId().orElseThrow(ServerError::new);
                    }

                    // Both ids are set on the DTO before it is cached, so the cached entry and the
                    // returned DTO carry the same values.
                    definition.getDto().setDatabaseId(databaseId);

                    definition.getDto().setId(id.asString());

                    customCategoryStore.put(id, definition.getDto());

                    // The revision is read inside this model transaction and after the cache put,
                    // and it is handed to the label writer together with the definition.
                    long databaseVersion = modelAccess.getRevision(definition);

                    LabelWriter idAssigner = LabelWriter.create(categoryLabeler, definitionStore);

                    idAssigner.write(definition, databaseVersion);

                    transaction.commit();

                    return definition.getDto();
                } catch (IllegalNameException e) {
                    throw e;
                } catch (Exception e) {
                    // Any other exception first rolls back the model transaction and is then
                    // rethrown to the outer handlers.
                    transaction.rollback();
                    throw e;
                }
            }
        } catch (SemspectException e) {
            throw e;
        } catch (Exception e) {
            throw new Error(e);
        }
    }

    /**
     * Linear search of the options; with an empty array every option counts as absent.
     */
    private boolean hasOption(RollbackOption option) {
        return ArrayUtils.contains(saveOptions, option);
    }

    @Override
    public DataTransferObject execute() {
        return create();
    }
}
