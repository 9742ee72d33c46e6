/*
 * Replaces a saved exploration with a partial SavedExplorationDTO. It holds a read-write
 * transaction on the exploration store and a read transaction on the folder service. A null label,
 * description or state is filled from the stored exploration. The completed DTO is verified
 * against folders, the relation graph, definitions and views, then stored in place of the old one.
 * A RollbackPolicy can switch off rollback on failure.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierViewService;
import de.cybenix.semspect.server.core.mapping.ServiceFactory;
import de.cybenix.semspect.server.core.relationgraph.RelationGraph;
import de.cybenix.semspect.server.core.explorations.SavedExplorationStore;
import de.cybenix.semspect.server.core.folders.FolderService;
import de.cybenix.utils.transaction.Transaction;
import de.cybenix.semspect.server.core.verify.exploration.ExplorationVerifierFactory;
import de.cybenix.utils.collect.CollectionUtils;
import de.cybenix.utils.transaction.TransactionType;

import java.util.Set;

public class UpdateSavedExplorationAction extends BaseAction implements SavedExplorationAction2 {

  private final SavedExplorationDTO savedExploration;
  private final FolderService folderStore;
  private final RelationGraph relationGraph;
  /**
   * Built from the varargs policies and consulted only in the failure path.
   */
  private final Set<RollbackPolicy> rollbackOptions;
  private final DefinitionStore definitionStore;
  private final DossierViewService dossierViewService;
  private final ServiceFactory serviceFactory;

  UpdateSavedExplorationAction(final SavedExplorationDTO savedExploration,
                               final SavedExplorationStore savedExplorationStore,
                               final FolderService folderStore,
                               final RelationGraph relationGraph,
                               final DefinitionStore definitionStore,
                               final DossierViewService dossierViewService,
                               final ServiceFactory serviceFactory,
                               final RollbackPolicy... rollbackOptions) {
    super(savedExplorationStore);
    this.savedExploration = savedExploration;
    this.folderStore = folderStore;
    this.relationGraph = relationGraph;

    this.definitionStore = definitionStore;
    this.dossierViewService = dossierViewService;
    this.serviceFactory = serviceFactory;
    this.rollbackOptions = CollectionUtils.hashSetOf(rollbackOptions);
  }


  public SavedExplorationDTO update() {
    // The folder store is only read here, so it gets a READ transaction while the context
    // writes.
    try (final Transaction contextTransaction = explorationStore.start(TransactionType.READ_WRITE);
         final Transaction folderTransaction = folderStore
                 .start(TransactionType.READ)) {
      try {

        // The identifier and the stored exploration are read before verification, so the lookup
        // uses the id exactly as sent.
        final Identifier identifier = ModelFactory.identifierOf(this.savedExploration.getId());
        final SavedExplorationDTO existing = explorationStore.get(identifier);

        // Only null fields are filled from the stored exploration; every other field keeps the
        // value sent.
        if (this.savedExploration.getLabel() == null) {
          this.savedExploration.setLabel(existing.getLabel());
        }
        if (this.savedExploration.getDescription() == null) {
          this.savedExploration.setDescription(existing.getDescription());
        }

        if (this.savedExploration.getState() == null) {
          this.savedExploration.setState(existing.getState());
        }
        final ExplorationVerifierFactory verifierFactory = new ExplorationVerifierFactory(UpdateSavedExplorationAction.this.explorationStore, this.folderStore, this.relationGraph,
            this.definitionStore, this.dossierViewService, this.serviceFactory);

        // The exploration's current parent folder is looked up and passed, with the exploration's
        // id, to the folder-element rule.
        final Identifier parentId = this.folderStore.findParentOf(identifier);

        verifierFactory.newBuilder()
            .requireId()
            .requireLabel()
            .requireCategories()
            .requireRelations()
            .requireColumns()
            .requireFolderElement(this.savedExploration.getId(), parentId)
            .verifyAll(this.savedExploration);

        // The filled-in request DTO is what gets stored and also what is returned; it is not read
        // back from the store.
        this.explorationStore.replace(identifier, this.savedExploration);
        contextTransaction.commit();
        folderTransaction.commit();
        return this.savedExploration;
      } catch (final Throwable e) {
        // When DO_NOT_ROLLBACK_ON_FAILURE is among the options, neither transaction is rolled back
        // here. The exception is rethrown either way, and both transactions still close with the
        // try block.
        if (!this.rollbackOptions.contains(RollbackPolicy.DO_NOT_ROLLBACK_ON_FAILURE)) {
          contextTransaction.rollback();
          folderTransaction.rollback();
        }
        throw e;
      }
    }

  }

  @Override
  public DataTransferObject execute() {
    return this.update();
  }
}
