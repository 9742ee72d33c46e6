package de.cybenix.semspect.server.core.validation.folder;

import de.cybenix.semspect.server.core.exception.SavedExplorationNotFoundException;
import de.cybenix.semspect.server.core.model.datatransferobject.Element;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.service.savedexploration.SavedExplorationCache;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/** Ensure that all explorations belonging to the folder exist. */
public class ElementsExistValidator implements FolderValidator {

    private final SavedExplorationCache elementRepository;

    public ElementsExistValidator(SavedExplorationCache elementRepository) {
        this.elementRepository = elementRepository;
    }

    /**
     * Ensure that all explorations belonging to the folder exist.
     *
     * @param folder The folder to be stored.
     * @throws de.cybenix.semspect.server.core.exception.SavedExplorationNotFoundException If an element id can't be
     *                                                                                    resolved.
     */
    public void checkElementsExist(final FolderDTO folder) {
        // Ids of all stored explorations are gathered once into a set, so each folder entry costs
        // one lookup instead of a scan of the cache.
        final Set<String> availableElements = elementRepository.getAll().stream().map(Element::getId).collect(Collectors.toSet());
        // Only the first unknown id, in the folder's own order, is reported; a folder without
        // entries passes.
        final Optional<String> missing = folder.getElements().stream().filter(i -> !availableElements.contains(i)).findFirst();

        missing.ifPresent(i -> {
            throw new SavedExplorationNotFoundException(i);
        });
    }

    @Override
    public void verify(final FolderDTO folder) {
        checkElementsExist(folder);
    }
}
