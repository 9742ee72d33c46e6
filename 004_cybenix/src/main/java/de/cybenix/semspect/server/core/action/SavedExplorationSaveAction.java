/*
 * Saves an exploration and files it under a parent folder. Under read-write transactions on the
 * exploration store and the folder store, it verifies the DTO, picks or allocates its id, stores
 * it, adds it to the folder, and commits both. ActionOption flags choose between allocating a new
 * id and requiring an existing one, and whether a failure rolls back both transactions. The
 * exploration store is the one held by BaseAction, and the DTO passed in is mutated and returned.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.mapping.ServiceFactory;
import de.cybenix.semspect.server.core.explorations.SavedExplorationStore;
import de.cybenix.semspect.server.core.folders.FolderService;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierViewService;
import de.cybenix.semspect.server.core.relationgraph.RelationGraph;
import de.cybenix.semspect.server.core.cache.CacheTransaction;
import de.cybenix.semspect.server.core.verify.exploration.ExplorationVerifierBuilder;
import de.cybenix.semspect.server.core.verify.exploration.ExplorationVerifierFactory;
import de.cybenix.utils.collect.ArrayUtils;
import de.cybenix.utils.transaction.TransactionType;

public class SavedExplorationSaveAction extends BaseAction implements SavedExplorationAction {
    private final SavedExplorationDTO exploration;
    private final Identifier parentId;
    /**
     * An empty array means the exploration must already carry an id and every failure rolls back.
     */
    private final ActionOption[] saveOptions;
    private final FolderService folderStore;
    private final RelationGraph relationGraph;
    private final DefinitionStore definitionStore;
    private final DossierViewService dossierViewService;
    private final ServiceFactory serviceFactory;

    public SavedExplorationSaveAction(SavedExplorationDTO exploration,
            Identifier parentId,
            SavedExplorationStore explorationStore,
            FolderService folderStore,
            RelationGraph relationGraph,
            DefinitionStore definitionStore,
            DossierViewService dossierViewService,
            ServiceFactory serviceFactory,
            ActionOption... saveOptions) {
        super(explorationStore);
        this.exploration = exploration;
        this.parentId = parentId;
        this.folderStore = folderStore;
        this.relationGraph = relationGraph;
        this.definitionStore = definitionStore;
        this.dossierViewService = dossierViewService;
        this.serviceFactory = serviceFactory;
        this.saveOptions = saveOptions;
    }

    public SavedExplorationDTO saveExploration() {
        // The exploration transaction opens first and the folder transaction second;
        // try-with-resources closes them in reverse. If opening the folder transaction throws, the
        // exploration transaction is still closed.
        try (CacheTransaction contextTransaction = this.explorationStore.start(TransactionType.READ_WRITE);
                CacheTransaction folderTransaction = this.folderStore.start(TransactionType.READ_WRITE)) {
            try {
                // With CREATE_NEW_ID the DTO must not carry an id yet; otherwise it must carry
                // one. The remaining checks apply in both cases, and verification comes before
                // every write.
                new ExplorationVerifierFactory(
                        this.explorationStore,
                        this.folderStore,
                        this.relationGraph,
                        this.definitionStore,
                        this.dossierViewService,
                        this.serviceFactory
                ).newBuilder()
                        .applyIf(ArrayUtils.contains(this.saveOptions, ActionOption.CREATE_NEW_ID),
                                ExplorationVerifierBuilder::requireNoId,
                                ExplorationVerifierBuilder::requireId)
                        .requireLabel()
                        .requireNewFolderElement(this.parentId)
                        .requireCategories()
                        .requireRelations()
                        .requireColumns()
                        .verifyAll(this.exploration);

                Identifier id;
                // Verification has already run, so a newly allocated id is set on the DTO only
                // after requireNoId has passed.
                if (ArrayUtils.contains(this.saveOptions, ActionOption.CREATE_NEW_ID)) {
                    id = this.explorationStore.allocateId();
                    this.exploration.setId(id);
                } else {
                    // Otherwise the id string already on the DTO becomes the store key.
                    id = ModelFactory.identifierOf(this.exploration.getId());
                }

                // The exploration is stored first and then linked into the folder, so the folder
                // entry refers to an id already present in the exploration store.
                this.explorationStore.put(id, this.exploration);
                this.folderStore.addElement(this.parentId, id);

                // Commits happen only after both writes succeed, the folder transaction first.
                folderTransaction.commit();
                contextTransaction.commit();

                return this.exploration;
            } catch (Throwable e) {
                // Without DO_NOT_ROLLBACK_ON_FAILURE both transactions roll back, folder first. In
                // either case the original throwable is rethrown unchanged.
                if (!ArrayUtils.contains(this.saveOptions, ActionOption.DO_NOT_ROLLBACK_ON_FAILURE)) {
                    folderTransaction.rollback();
                    contextTransaction.rollback();
                }
                throw e;
            }
        }
    }

    @Override
    public DataTransferObject execute() {
        return saveExploration();
    }
}
