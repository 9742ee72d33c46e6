/*
 * Rejects removal of a folder that still holds anything. It gathers the folder and every folder
 * below it by recursing through the folder store's child ids, and it resolves each exploration id
 * those folders list. It then drops the folder itself from the folder list. Any remaining
 * subfolder or any exploration, including ones directly in the folder, raises
 * FolderNotEmptyException carrying both lists.
 */
package de.cybenix.semspect.server.core.validation.folder;

import de.cybenix.semspect.server.core.exception.FolderNotEmptyException;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.folder.ExplorationFolderApi;
import de.cybenix.semspect.server.core.service.savedexploration.SavedExplorationCache;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Ensure that a folder can be removed without leaving unresolvable references.
 */
public class SubtreeRemovalValidator implements FolderValidator {

    /* Methods for retrieving data necessary for validation. */
    private final SavedExplorationCache elementRepository;
    private final ExplorationFolderApi folderStore;

    public SubtreeRemovalValidator(final SavedExplorationCache elementRepository,
                                   final ExplorationFolderApi folderStore) {
        this.elementRepository = elementRepository;
        this.folderStore = folderStore;
    }

    /**
     * Ensure that a folder can be removed without leaving unresolvable references.
     *
     * @param folder The folder to be removed.
     * @throws FolderNotEmptyException If the folder is not empty.
     */
    public void checkSubtreeRemovable(final FolderDTO folder) {
        // The passed folder is the first entry in the list, so its elements are read from the
        // given DTO, while descendants are read from the store.
        final List<FolderDTO> subFolders = collectSubtree(folder);
        // Each id goes through getById, so whatever that lookup does on an unknown id propagates
        // out of this method.
        final List<SavedExplorationDTO> elements = subFolders
                .stream()
                .map(FolderDTO::getElements)
                .flatMap(Collection::stream)
                .map(ModelFactory::identifierOf)
                .map(elementRepository::getById)
                .collect(Collectors.toList());

        // Don't take the folder into account
        subFolders.remove(folder);

        // Example: a folder with no children and no elements leaves both lists empty and passes. A
        // folder with one child holding two explorations throws with [child] and those two
        // explorations.
        if (!subFolders.isEmpty() || !elements.isEmpty()) {
            throw new FolderNotEmptyException(subFolders, elements);
        }
    }

    /**
     * Pre-order walk: the given folder comes first, then each child's full subtree in the order
     * getChildIds returns them, so a chain A→B→C yields [A, B, C].
     */
    private List<FolderDTO> collectSubtree(final FolderDTO root) {
        final Stream<Identifier> subFolderIds = folderStore
                .getChildIds(ModelFactory.identifierOf(root.getId()))
                .stream();

        final Stream<FolderDTO> subFolders = subFolderIds
                .map(folderStore::getById)
                .map(this::collectSubtree)
                .flatMap(Collection::stream);

        return Stream.concat(Stream.of(root), subFolders).collect(Collectors.toList());
    }

    @Override
    public void verify(final FolderDTO folder) {
        checkSubtreeRemovable(folder);
    }
}
