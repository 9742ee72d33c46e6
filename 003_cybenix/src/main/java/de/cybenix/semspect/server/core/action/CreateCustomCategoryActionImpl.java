/*
 * Creates a custom category from a CustomCategoryView and returns its definition stamped with the
 * backend data version. The category is validated through a rule chain, given an id and a database
 * id, stored, and its labels are written into the category graph. execute calls createWithVersion,
 * which calls createCategory; that opens a read-write cache transaction around validation and
 * writeCategory, and writeCategory opens a second read-write transaction on the object store
 * inside it. The options given at construction decide where the id and database id come from and
 * whether a failure rolls back the cache transaction.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.exception.CustomCategoryPrivilegeException;
import de.cybenix.semspect.server.core.exception.IllegalNameException;
import de.cybenix.semspect.server.core.exception.MissingValueException;
import de.cybenix.semspect.server.core.exception.SemspectException;
import de.cybenix.semspect.server.core.exception.UnauthorizedException;
import de.cybenix.semspect.server.core.factory.ReportHelper;
import de.cybenix.semspect.server.core.factory.ServiceFactory;
import de.cybenix.semspect.server.core.model.CustomCategoryView;
import de.cybenix.semspect.server.core.model.DataVersionId;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.service.customcategory.CategoryDefinitionSource;
import de.cybenix.semspect.server.core.service.savedexploration.SavedExplorationCache;
import de.cybenix.semspect.server.core.category.graph.CategoryGraph;
import de.cybenix.semspect.server.core.dossier.cache.Store;
import de.cybenix.semspect.server.core.store.ObjectStore;
import de.cybenix.semspect.server.core.service.transactioncache.CacheTransaction;
import de.cybenix.semspect.server.core.id.UuidIdGenerator;
import de.cybenix.semspect.server.core.category.LabelWriter;
import de.cybenix.semspect.server.core.validation.rules.RuleChainBuilder;
import de.cybenix.semspect.server.core.validation.rules.RuleFactory;
import de.cybenix.utils.collections.ArrayUtils;
import de.cybenix.utils.transaction.TransactionHandle;
import de.cybenix.utils.transaction.TransactionType;

import java.util.function.Supplier;

import org.tinylog.Logger;

public class CreateCustomCategoryActionImpl implements CreateActionFactory
{
    /**
     * Makes fresh ids under a fixed prefix; writeCategory uses it only when CREATE_NEW_ID is among
     * the options.
     */
    private final UuidIdGenerator<String> idPrefixGenerator = new UuidIdGenerator<>("semspect_custom_category_id_");
    private final CustomCategoryView categoryView;
    private final CategoryGraph graphWriter;
    private final CategoryDefinitionSource categoryConverter;
    private final Store dossierStore;
    private final ObjectStore<?> objectStore;
    private final Supplier<DataVersionId> backendVersionSupplier;
    /**
     * Varargs options from the constructor, scanned with ArrayUtils.contains; a duplicate flag
     * acts the same as one, and an empty array means both ids come from the view and failures roll
     * back.
     */
    private final CreateCustomCategoryOption[] options;
    private final SavedExplorationCache savedExplorationCache;
    private final ServiceFactory graphContext;

    CreateCustomCategoryActionImpl(
        CustomCategoryView categoryView,
        CategoryGraph graphWriter,
        CategoryDefinitionSource categoryConverter, 
        Store dossierStore,
        ObjectStore<?> objectStore,
        SavedExplorationCache savedExplorationCache,
        Supplier<DataVersionId> backendVersionSupplier,
        ServiceFactory graphContext,
        CreateCustomCategoryOption... options)
    {
        this.categoryView = categoryView;
        this.graphWriter = graphWriter;
        this.categoryConverter = categoryConverter;
        this.dossierStore = dossierStore;
        this.objectStore = objectStore;
        this.savedExplorationCache = savedExplorationCache;
        this.backendVersionSupplier = backendVersionSupplier;
        this.graphContext = graphContext;
        this.options = options;
    }

    /**
     * The backend version supplier is read only after createCategory returns, so a failed creation
     * never queries it.
     */
    public CustomCategoryDefinitionDTO createWithVersion()
    {
        return createCategory()
            .setBackendDataVersion(
                backendVersionSupplier.get().getValue()
            );
    }

    private CustomCategoryDefinitionDTO createCategory()
    {
        // A new report helper per call, handed to the rule factory for this validation only.
        ReportHelper helper = graphContext.createReportHelper();

        // Try-with-resources closes the cache transaction after commit or rollback, on both the
        // normal and the exceptional path.
        try (CacheTransaction transaction = categoryConverter.beginTransaction(TransactionType.READ_WRITE))
        {
            try
            {
                Logger.debug("Test validity of custom category definition {}", categoryView);
                // Whether CREATE_NEW_ID is set is passed to when, which picks how the chain treats
                // the node id and id; the remaining rules follow, and check runs the whole chain
                // against the view before anything is written.
                new RuleFactory(
                        graphWriter, 
                        categoryConverter,
                        helper,
                        savedExplorationCache, 
                        graphContext
                    )
                    .builder()
                        .when(
                            ArrayUtils.contains(
                                options, 
                                CreateCustomCategoryOption.CREATE_NEW_ID
                            )
                        )
                        .apply(RuleChainBuilder::withNodeId)
                        .configure(RuleChainBuilder::withId)
                        .withoutCategories()
                    .withUnsetState()
                    .withUniqueLabel()
                    .withPredefined()
                    .withCustomDefinition()
                    .withDisabledCategories()
                    .withoutCategories() 
                    .withRelationCheck()
                    .withDependencies()
                    .check(categoryView);
                // A further check on the view, still before writeCategory writes anything.
                DossierActions.checkCustomCategory(categoryView);
                CustomCategoryDefinitionDTO dto = writeCategory();
                // Stores the returned DTO again, keyed by the identifier rebuilt from its string
                // id, inside the cache transaction that is committed next.
                categoryConverter.store(ModelFactory.identifierOf(dto.getId()), dto);
                // Reached only after validation and both writes succeed; nothing in the cache
                // transaction is committed earlier.
                transaction.commit();
                return dto;
            }
            catch (UnauthorizedException unauthorized)
            {
                // An UnauthorizedException always rolls back, even with
                // DO_NOT_ROLLBACK_ON_FAILURE, because this catch matches before the general one;
                // it leaves as a CustomCategoryPrivilegeException.
                transaction.rollback();
                throw new CustomCategoryPrivilegeException(unauthorized);
            }
            catch (Throwable throwable)
            {
                // Any other failure, including the Error that writeCategory wraps around checked
                // exceptions, rolls back only when DO_NOT_ROLLBACK_ON_FAILURE is absent, and is
                // rethrown unchanged either way.
                if (!ArrayUtils.contains(options, CreateCustomCategoryOption.DO_NOT_ROLLBACK_ON_FAILURE))
                {
                    transaction.rollback();
                }
                throw throwable;
            }
        }
    }

    /**
     * Picks the id and the database id, sets both on the view's DTO, stores it, reads the object
     * store version for the view and writes labels with that version, all inside one object store
     * transaction.
     */
    private CustomCategoryDefinitionDTO writeCategory()
    {
        try
        {
            try (TransactionHandle transaction = objectStore
                .beginTransaction(TransactionType.READ_WRITE))
            {
                try
                {
                    Logger.debug("Write custom category {}", categoryView);
                    Identifier id;
                    // With CREATE_NEW_ID a fresh id is generated; otherwise the view must carry an
                    // id or MissingValueException is thrown.
                    if (hasOption(CreateCustomCategoryOption.CREATE_NEW_ID)) {
                        id = idPrefixGenerator.generate("");
                    }
                    else
                    {
                        id = categoryView
                            .getId()
                            .orElseThrow(MissingValueException::new);
                    }

                    Identifier databaseId;
                    // Independent of CREATE_NEW_ID: with CREATE_NEW_DATABASE_ID the key is
                    // resolved by the object store, otherwise the view must supply one.
                    if (hasOption(CreateCustomCategoryOption.CREATE_NEW_DATABASE_ID)) {
                        databaseId = objectStore.resolveKey(categoryView);
                    }
                    else
                    {
                        databaseId = categoryView
                            .getDatabaseId()
                            .orElseThrow(MissingValueException::new);
                    }
                    
                    // Both ids are set before the store call so the stored DTO carries them; the
                    // id is kept in its string form.
                    categoryView.getDto().setDatabaseId(databaseId);
                    categoryView.getDto().setId(id.asString());

                    categoryConverter.store(id, categoryView.getDto());

                    long version = objectStore.versionOf(categoryView);

                    LabelWriter.create(
                            graphWriter,
                            dossierStore
                            )
                        .write(categoryView, version);

                    transaction.commit();
                    return categoryView.getDto();
                }
                catch (IllegalNameException illegalName)
                {
                    throw illegalName;
                }
                catch (Exception e)
                {
                    // Every other exception rolls back the object store transaction before it
                    // leaves.
                    transaction.rollback();
                    throw e;
                }
            }
        }
        catch (SemspectException semspectException)
        {
            // SemspectException passes through unchanged; any other Exception is wrapped in an
            // Error, and Errors thrown inside are not caught here at all.
            throw semspectException;
        }
        catch (Exception e)
        {
            throw new Error(e);
        }
    }

    /**
     * Linear scan of the options array on each call.
     */
    private boolean hasOption(CreateCustomCategoryOption option) {
        return ArrayUtils.contains(options, option);
    }

    @Override
    public DataTransferObject execute() {
        return createWithVersion();
    }
}
