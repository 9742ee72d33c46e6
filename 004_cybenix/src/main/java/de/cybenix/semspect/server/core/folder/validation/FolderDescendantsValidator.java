/*
 * Rejects a folder that still has subfolders, or elements in itself or below it. It gathers the
 * folder and all descendants through recursive child lookups in the folder service and loads every
 * element they list from the exploration store. It then removes the folder itself and throws
 * FolderNotEmptyException when either list is non-empty.
 */
package de.cybenix.semspect.server.core.folder.validation;

import de.cybenix.semspect.server.core.error.FolderNotEmptyException;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.explorations.SavedExplorationStore;
import de.cybenix.semspect.server.core.folders.FolderService;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Checks that a given folder has no subfolders and that neither it nor its descendants contain elements.
 */
public class FolderDescendantsValidator implements FolderValidator
{
    private final SavedExplorationStore elementStore;
    private final FolderService folderStore;

    public FolderDescendantsValidator(SavedExplorationStore elementStore, FolderService folderStore) {
        this.elementStore = elementStore;
        this.folderStore = folderStore;
    }

    public void validateFolder(FolderDTO dto) {

        final List<FolderDTO> descendants = collectDescendants(dto);

        // Includes the folder's own elements, because the folder is still in the list at this
        // point.
        final List<SavedExplorationDTO> referencedElements = descendants.stream()
                                                            .map(FolderDTO::getElements)
                                                            .flatMap(Collection::stream)
                                                            .map(ModelFactory::identifierOf)
                                                            .map(elementStore::get)
                                                            .collect(Collectors.toList());

        // Done after the elements are collected, so only real subfolders count as descendants.
        // remove drops the first equal entry, which is the folder itself at index 0.
        descendants.remove(dto);

        // Example: a folder with no children and no elements leaves both lists empty and passes. A
        // single empty child folder is enough to fail.
        if (!descendants.isEmpty() || !referencedElements.isEmpty()) {
            throw new FolderNotEmptyException(descendants, referencedElements);
        }
    }

    /**
     * Pre-order list: the folder first, then each child's subtree in the order findChildFolders
     * returns them. The folder tree must be acyclic for this recursion to end.
     */
    private List<FolderDTO> collectDescendants(FolderDTO dto) {

        // Each child id is loaded from the folder service before descending, so the walk sees
        // stored folders, not the incoming dto's children.
        final Stream<FolderDTO> childDescendants = folderStore.findChildFolders(ModelFactory.identifierOf(dto.getId()))
                                                              .stream()
                                                              .map(folderStore::get)
                                                              .map(this::collectDescendants)
                                                              .flatMap(Collection::stream);

        return Stream.concat(Stream.of(dto), childDescendants)
                     .collect(Collectors.toList());
    }

    @Override
    public void verify(FolderDTO dto) {
        validateFolder(dto);
    }
}
