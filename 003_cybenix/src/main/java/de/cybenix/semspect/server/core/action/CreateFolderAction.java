/*
 * Creates a folder from a folder DTO inside read-write transactions on both the saved exploration
 * cache and the folder API, and validates the DTO before any write. After validation the folder is
 * created under its parent, the listed elements are added to it, and the resolved folder is
 * returned. Both transactions commit only when all of this succeeds.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.folder.ExplorationFolderApi;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.service.savedexploration.SavedExplorationCache;
import de.cybenix.semspect.server.core.service.transactioncache.CacheTransaction;
import de.cybenix.semspect.server.core.validation.Validator;
import de.cybenix.semspect.server.core.validation.folder.FolderValidatorBuilder;
import de.cybenix.semspect.server.core.validation.folder.FolderValidatorFactory;
import de.cybenix.semspect.server.core.exception.SemspectException;
import de.cybenix.utils.transaction.TransactionType;

import java.util.function.Supplier;

import org.tinylog.Logger;

public class CreateFolderAction extends ActionBase3 implements FolderStateAction {

    private final SavedExplorationCache folderStore;

    private final ExplorationFolderApi labelStore;

    private final FolderDTO folderDto;

    public CreateFolderAction(SavedExplorationCache folderStore, ExplorationFolderApi labelStore, FolderDTO folderDto) {
        super(folderStore);
        this.folderStore = folderStore;
        this.labelStore = labelStore;
        this.folderDto = folderDto;
    }

    public FolderDTO createFolder(){
        // Validation runs inside both open transactions, so its lookups and the writes that follow
        // share them.
        try (CacheTransaction ignore1 = folderStore.beginTransaction(TransactionType.READ_WRITE);
             CacheTransaction ignore2 = labelStore.beginTransaction(TransactionType.READ_WRITE)){
            try{
                FolderValidatorFactory factory = new FolderValidatorFactory(labelStore, folderStore);
                // The chained validators are verified against the DTO before anything is written,
                // and a failing validator throws into the rollback below.
                new FolderValidatorBuilder().add((Supplier<Validator<FolderDTO, ? extends SemspectException>>) factory::forbidId)
                                            .add(factory::requireLabel)
                                            .add(factory::parentConsistencyValidator)
                                            .add(factory::parentExistsValidator)
                                            .add(()-> factory.uniqueLabelValidator(null))
                                            .add(factory::elementsExistValidator).verify(folderDto);



                FolderDTO mainFolder = labelStore.createFolder(folderDto.getLabel(), ModelFactory.identifierOf(folderDto.getParentId()));
                // Each element id from the DTO is attached to the new folder's id, which is taken
                // from the created folder rather than from the DTO.
                folderDto.getElements().stream().map(ModelFactory::identifierOf).forEach(e->labelStore.addElement(e, ModelFactory.identifierOf(mainFolder.getId())));

                // The folder API resolves the created folder against the exploration cache to
                // produce the DTO that is returned.
                FolderDTO result = labelStore.resolveFolder(mainFolder, folderStore);

                // Commits run cache first, then folder API, and try-with-resources then closes the
                // transactions in reverse order.
                ignore1.commit();
                ignore2.commit();

                return result;
            }
            catch(Throwable t){
                // Any failure, including a validation failure, rolls back both transactions and
                // rethrows the original error unchanged.
                Logger.debug("Error occurred during creating of folder... rollback. Folder {}", folderDto);
                ignore1.rollback();
                ignore2.rollback();
                throw t;
            }
        }
    }

    @Override
    public DataTransferObject perform() {
        return createFolder();
    }
}
