/*
 * Checks that every element id a folder lists names an existing saved exploration. It loads all
 * stored ids into a set and throws SavedExplorationGoneException for the first listed id missing
 * from it.
 */
package de.cybenix.semspect.server.core.folder.validation;

import de.cybenix.semspect.server.core.error.SavedExplorationGoneException;
import de.cybenix.semspect.server.core.model.datatransferobject.Element;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.explorations.SavedExplorationStore;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class FolderElementsValidator implements FolderValidator
{
    private final SavedExplorationStore elementStore;

    public FolderElementsValidator(SavedExplorationStore elementStore) {

        this.elementStore = elementStore;
    }

    public void validateFolder(FolderDTO dto) {

        // Loaded once per check so each lookup is a set test. With an empty store, any listed
        // element fails.
        final Set<String> datastoreElementIds = elementStore.getAll().stream()
                                                            .map(Element::getId)
                                                            .collect(Collectors.toSet());
        final Optional<String> goneElement = dto.getElements().stream()
                                                .filter(id -> !datastoreElementIds.contains(id))
                                                .findFirst();

        // Only the first missing id, in the folder's element order, is reported. A folder with no
        // elements always passes.
        if (goneElement.isPresent()) {
            throw new SavedExplorationGoneException(goneElement.get());
        }
    }

    @Override
    public void verify(FolderDTO dto) {
        validateFolder(dto);
    }
}
