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

/**
 * Updates a stored saved exploration. Label, description and state left null in the request keep
 * their stored values.
 */
public class UpdateSavedExplorationAction extends BaseAction implements SavedExplorationAction2 {

  private final SavedExplorationDTO savedExploration;
  private final FolderService explorationStore;
  private final RelationGraph dossierStore;
  private final Set<RollbackPolicy> rollbackOptions;
  private final DefinitionStore propertyStore;
  private final DossierViewService relationStore;
  private final ServiceFactory context2;

  UpdateSavedExplorationAction(final SavedExplorationDTO forExport,
                               final SavedExplorationStore savedExplorationStore,
                               final FolderService explorationStore,
                               final RelationGraph dossierStore,
                               final DefinitionStore propertyStore,
                               final DossierViewService relationStore,
                               final ServiceFactory context2,
                               final RollbackPolicy... rollbackOptions) {
    super(savedExplorationStore);
    this.savedExploration = forExport;
    this.explorationStore = explorationStore;
    this.dossierStore = dossierStore;

    this.propertyStore = propertyStore;
    this.relationStore = relationStore;
    this.context2 = context2;
    // Duplicate policies collapse, and none at all means rollback on failure.
    this.rollbackOptions = CollectionUtils.hashSetOf(rollbackOptions);
  }


  public SavedExplorationDTO update() {
    // The exploration store is only read here, so it gets a READ transaction while the context
    // writes.
    try (final Transaction tx1 = context.start(TransactionType.READ_WRITE);
         final Transaction tx2 = explorationStore
                 .start(TransactionType.READ)) {
      try {

        final Identifier identifier = ModelFactory.identifierOf(this.savedExploration.getId());
        final SavedExplorationDTO existing = context.get(identifier);

        // Null means "unchanged": the stored value is copied in before verification, so the rules
        // below see a complete DTO.
        if (this.savedExploration.getLabel() == null) {
          this.savedExploration.setLabel(existing.getLabel());
        }
        if (this.savedExploration.getDescription() == null) {
          this.savedExploration.setDescription(existing.getDescription());
        }

        if (this.savedExploration.getState() == null) {
          this.savedExploration.setState(existing.getState());
        }
        final ExplorationVerifierFactory verifierFactory = new ExplorationVerifierFactory(UpdateSavedExplorationAction.this.context, this.explorationStore, this.dossierStore,
            this.propertyStore, this.relationStore, this.context2);

        // The sibling label rule needs the current parent, because labels are checked only among
        // that parent's children.
        final Identifier parentId = this.explorationStore.findParentOf(identifier);

        verifierFactory.newBuilder()
            .requireId()
            .requireLabel()
            .requireCategories()
            .requireRelations()
            .requireColumns()
            .requireFolderElement(this.savedExploration.getId(), parentId)
            .verifyAll(this.savedExploration);

        // Saving happens only after every rule has passed, so a rejected update writes nothing.
        this.context.replace(identifier, this.savedExploration);
        tx1.commit();
        tx2.commit();
        return this.savedExploration;
      } catch (final Throwable e) {
        // The exception is always rethrown; the policy only decides whether rollback is skipped.
        if (!this.rollbackOptions.contains(RollbackPolicy.DO_NOT_ROLLBACK_ON_FAILURE)) {
          tx1.rollback();
          tx2.rollback();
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
