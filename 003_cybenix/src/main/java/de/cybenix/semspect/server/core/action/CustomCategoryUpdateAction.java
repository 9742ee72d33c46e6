/*
 * Deletes a custom category inside one read-write transaction on the category definition source
 * and answers with the backend data version read afterwards. The definition is resolved to a view
 * and checked by a rule chain that enforces its rules only when deletion is not forced. On a
 * forced delete, the saved explorations using the category and the categories from getAncestors
 * are deleted first. Deleting an enabled category also detaches it from the category graph and
 * deletes its object in a separate object store transaction.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.category.CategoryResolver;
import de.cybenix.semspect.server.core.category.SavedExplorationResolver;
import de.cybenix.semspect.server.core.service.customcategory.CategoryDefinitionSource;
import de.cybenix.semspect.server.core.category.graph.CategoryGraph;
import de.cybenix.semspect.server.core.category.graph.DelegatingStorage;
import de.cybenix.semspect.server.core.exception.CustomCategoryPrivilegeException;
import de.cybenix.semspect.server.core.exception.UnauthorizedException;
import de.cybenix.semspect.server.core.factory.ReportHelper;
import de.cybenix.semspect.server.core.factory.ServiceFactory;
import de.cybenix.semspect.server.core.model.CustomCategoryView;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.FrontendDataVersion;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Key;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.BackendDataVersionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.service.savedexploration.SavedExplorationCache;
import de.cybenix.semspect.server.core.store.ObjectStore;
import de.cybenix.semspect.server.core.service.transactioncache.CacheTransaction;
import de.cybenix.semspect.server.core.validation.rules.RuleChainBuilder;
import de.cybenix.semspect.server.core.validation.rules.RuleFactory;
import de.cybenix.utils.transaction.ObjectTransaction;
import de.cybenix.utils.transaction.TransactionType;

import java.util.function.Function;
import java.util.function.Supplier;

import org.tinylog.Logger;

public class CustomCategoryUpdateAction implements NodeChildrenAction {

    private final Identifier categoryId;

    private final boolean forceEnable;

    private final CategoryGraph categoryRepo;

    private final CategoryDefinitionSource explorationRepo;

    private final ObjectStore<?> transactionFactory;

    private final SavedExplorationCache folderRepo;

    /**
     * Called with each dependent exploration's id during a forced delete, and the returned action
     * is performed at once.
     */
    private final Function<Identifier, NodeDetailsAction3> explorationActionFactory;

    /**
     * Read only after the definition transaction has closed, so the returned version reflects the
     * deletion.
     */
    private final Supplier<FrontendDataVersion> versionSupplier;

    private final ServiceFactory contextConfig;

    public CustomCategoryUpdateAction(Identifier categoryId, boolean forceEnable, CategoryGraph categoryRepo, CategoryDefinitionSource explorationRepo, ObjectStore<?> transactionFactory, SavedExplorationCache folderRepo, Function<Identifier, NodeDetailsAction3> explorationActionFactory, Supplier<FrontendDataVersion> versionSupplier, ServiceFactory contextConfig) {
        this.categoryId = categoryId;
        this.forceEnable = forceEnable;
        this.categoryRepo = categoryRepo;
        this.explorationRepo = explorationRepo;
        this.transactionFactory = transactionFactory;
        this.folderRepo = folderRepo;
        this.explorationActionFactory = explorationActionFactory;
        this.versionSupplier = versionSupplier;
        this.contextConfig = contextConfig;
    }

    public BackendDataVersionDTO updateCategories(){
        // One report helper serves both view resolution and the rule checks.
        ReportHelper helper = contextConfig.createReportHelper();

        try (CacheTransaction ignore = explorationRepo.beginTransaction(TransactionType.READ_WRITE)){
            try{
                CustomCategoryView rootDescription = helper.resolveView(explorationRepo.getDefinition(categoryId));

                // rule checks only enforce when the deletion is not forced
                new RuleFactory(categoryRepo, explorationRepo, helper, folderRepo, contextConfig)
                    .chainBuilder().withEnforcement(!forceEnable)
                                   .apply(RuleChainBuilder::withReferences)
                                   .withoutCategories()
                                   .withId()
                                   .withDeletion()
                                   .check(rootDescription);

                if(forceEnable){
                    Logger.debug("Force enabled. Deleting all dependent categories and saved explorations.");
                    var usageChecker = SavedExplorationResolver.create(folderRepo, explorationRepo);

                    // Dependent saved explorations are removed before any category, each through
                    // the callback's action.
                    usageChecker.findExplorations(rootDescription).forEach(this::deleteExploration);

                    CategoryResolver parentFinder = CategoryResolver.of(explorationRepo);
                    // Each category returned by getAncestors is turned into an identifier and
                    // deleted, all before the category itself.
                    parentFinder.getAncestors(rootDescription).stream().map(CustomCategoryDefinitionDTO::getId).map(ModelFactory::identifierOf).forEach(this::deleteCategory);
                }

                // Runs in both modes, and in a forced delete it comes last.
                deleteCategory(categoryId);

                ignore.commit();
            }
            catch(UnauthorizedException e){
                // An unauthorized failure rolls back the transaction and is rethrown as a
                // privilege exception that wraps it.
                ignore.rollback();
                throw new CustomCategoryPrivilegeException(e);
            }
            catch(Throwable t){
                // Any other failure rolls back and rethrows unchanged, so nothing from a partial
                // forced delete is committed to the definition source.
                ignore.rollback();
                throw t;
            }
        }

        return new BackendDataVersionDTO().setBackendDataVersion(versionSupplier.get().version());
    }

    private void deleteCategory(Identifier id) {

        Logger.debug("Deleting category with id {}", id);

        // The scoped navigator over the graph supplies the entry key once the category has been
        // detached.
        var untruncatedNavigator = DelegatingStorage.scoped(categoryRepo);

        // only enabled categories are removed from the graph and the object store
        if(!explorationRepo.findCategory(id).isDisabled()){

            categoryRepo.detach(id);
            Key key = untruncatedNavigator.entryOf(id).getKey();

            // The object store delete runs in its own transaction nested in the definition
            // transaction. A failure rolls back only this one, and the rethrown error then makes
            // the outer catch roll back the definition transaction as well.
            try (ObjectTransaction ignore = transactionFactory.beginTransaction(TransactionType.READ_WRITE)){
                try{

                    // The key is cast to Category2, and the identifier of the pruned graph entry
                    // is what gets deleted from the object store.
                    transactionFactory.delete(categoryRepo.getPruned((Category2) key).identifier());
                    untruncatedNavigator.getMarked((Category2) key);
                    untruncatedNavigator.getMarked((Category2) key);

                    ignore.commit();
                }
                catch(Throwable t){
                    ignore.rollback();
                    throw t;
                }

            }

            Logger.debug("Removed valid custom category with id {}", id);
        }
        else{
            // A disabled category is only logged here, and the graph and the object store are left
            // untouched.
            Logger.debug("Removed invalid custom category with id {}", id);
        }
    }

    private void deleteExploration(SavedExplorationDTO exploration){
        Logger.debug("Deleting savedExploration with id {}", exploration);

        explorationActionFactory.apply(ModelFactory.identifierOf(exploration.getId())).perform();
    }

    @Override
    public DataTransferObject perform() {
        return updateCategories();
    }
}
