/*
 * Replaces a stored saved exploration with an updated one after validating it. The repository
 * transaction is READ_WRITE and the folder transaction is READ. Label, description and state that
 * are null in the request are first copied from the stored exploration, so partial updates keep
 * the existing values. The completed exploration is then validated with the folder it lives in and
 * replaced in the repository. Passing DO_NOT_ROLLBACK_ON_FAILURE suppresses the rollbacks on
 * failure, but the error is still rethrown.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.folder.ExplorationFolderApi;
import de.cybenix.semspect.server.core.dossier.cache.GraphDefinitionStore;
import de.cybenix.semspect.server.core.dossier.cache.Store;
import de.cybenix.semspect.server.core.store.graph.RelationGraph;
import de.cybenix.semspect.server.core.service.savedexploration.SavedExplorationCache;
import de.cybenix.semspect.server.core.factory.ServiceFactory;
import de.cybenix.semspect.server.core.validation.exploration.ExplorationValidatorFactory;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.utils.collections.CollectionUtils;

import java.util.Set;

import static de.cybenix.semspect.server.core.action.RollbackPolicy.DO_NOT_ROLLBACK_ON_FAILURE;
import static de.cybenix.utils.transaction.TransactionType.READ;
import static de.cybenix.utils.transaction.TransactionType.READ_WRITE;

/**
 * Updates an existing saved exploration.
 */
public class UpdateSavedExplorationAction extends ActionBase3 implements SavedExplorationAction2 {

    /**
     * Requested exploration; it is completed in place from the stored one and returned after the
     * replace.
     */
    private final SavedExplorationDTO exploration;

    /**
     * Folder API; provides the exploration's folder id for validation and the read transaction.
     */
    private final ExplorationFolderApi explorationRepository;

    private final RelationGraph stateRepository;

    /**
     * Built from the constructor varargs. Only DO_NOT_ROLLBACK_ON_FAILURE is looked up, and when
     * present a failure skips both rollbacks.
     */
    private final Set<RollbackPolicy> rollbackPolicies;

    private final Store transactionRepository;

    private final GraphDefinitionStore cacheRepository;

    private final ServiceFactory context;

    /**
     * Constructor
     *
     * @param exploration    Exploration to be updated.
     * @param repository     Repository of saved explorations.
     * @param explorationRepository    Folder repository.
     * @param stateRepository    Graph passed to the validation.
     * @param transactionRepository    Store passed to the validation.
     * @param cacheRepository Store passed to the validation.
     * @param context        Backend services.
     * @param rollbackPolicy Policy to not rollback on failure
     */
    UpdateSavedExplorationAction(SavedExplorationDTO exploration,
                   SavedExplorationCache repository,
                   ExplorationFolderApi explorationRepository,
                   RelationGraph stateRepository,
                   Store transactionRepository,
                   GraphDefinitionStore cacheRepository, ServiceFactory context, RollbackPolicy... rollbackPolicy) {
        // The base class keeps the saved-exploration repository as the field repository used in
        // updateExploration.
        super(repository);
        this.exploration = exploration;
        this.explorationRepository = explorationRepository;
        this.stateRepository = stateRepository;
        this.transactionRepository = transactionRepository;
        this.cacheRepository = cacheRepository;
        this.context = context;
        //set rollback policies
        rollbackPolicies = CollectionUtils.hashSetOf(rollbackPolicy);
    }

    /**
     * Updates the saved exploration. Missing label, description and state are taken from the stored exploration.
     */
    public SavedExplorationDTO updateExploration() {
        // Only the saved-exploration repository is opened for writing; the folder store is only
        // read for the folder lookup.
        try (var repositoryTx = repository.beginTransaction(READ_WRITE);
             var folderTx = explorationRepository.beginTransaction(READ)) {
            try {
                final var id = ModelFactory.identifierOf(exploration.getId());
                // The stored exploration supplies the missing fields. For example, a request with
                // label null and description x keeps the stored label and the new description x.
                final var stored = repository.get(id);
                if (exploration.getLabel() == null) {
                    exploration.setLabel(stored.getLabel());
                }
                if (exploration.getDescription() == null) {
                    exploration.setDescription(stored.getDescription());
                }
                if (exploration.getState() == null) {
                    exploration.setState(stored.getState());
                }

                // Check validity of saved exploration, otherwise an exception is thrown
                var factory = new ExplorationValidatorFactory(repository, explorationRepository,
                        stateRepository, transactionRepository, cacheRepository, context);
                // The folder of the stored exploration is looked up by id and given to the subset
                // check.
                var folderId = explorationRepository.folderOf(id);
                // Validation runs after the null fields have been filled in, so labelRequired is
                // satisfied by a stored label when the request carries none.
                factory.builder()
                        .labelRequired()
                        .uniqueId()
                        .subset(exploration.getId(), folderId)
                        .category()
                        .verify2(exploration);

                // Replace stored exploration
                repository.replace(id, exploration);
                // The replace happens before both commits; on failure the whole replacement is
                // rolled back unless the policy forbids rollback.
                repositoryTx.commit();
                folderTx.commit();
            } catch (Throwable e) {
                // With DO_NOT_ROLLBACK_ON_FAILURE present, neither transaction is rolled back
                // here, but the exception is still rethrown below.
                if (!rollbackPolicies.contains(DO_NOT_ROLLBACK_ON_FAILURE)) {
                    repositoryTx.rollback();
                    folderTx.rollback();
                }
                throw e;
            }

            //return updated Saved exploration
            return exploration;
        }
    }

    @Override
    public DataTransferObject execute() {
        // Delegates to updateExploration and returns the completed exploration.
        return updateExploration();
    }

}
