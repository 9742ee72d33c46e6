/*
 * Follows parent links from a folder up to the root. It throws NoRootPathException, naming the
 * starting folder, when the chain reaches a folder without an id or meets an id a second time,
 * which means the parents loop.
 */
package de.cybenix.semspect.server.core.folder.validation;

import de.cybenix.semspect.server.core.error.NoRootPathException;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.folders.FolderService;
import de.cybenix.utils.collect.CollectionUtils;

import java.util.Set;

public class ParentCycleValidator implements FolderValidator
{
    private final FolderService folderStore;

    public ParentCycleValidator(FolderService folderStore) {

        this.folderStore = folderStore;
    }

    public void validateFolder(FolderDTO dto) {

        FolderDTO current = dto;
        final Set<String> encountered = CollectionUtils.newSet();

        while (true) {
            final String currentId = current.getId();

            // Checked before the root test, so a null id fails even on the starting folder.
            // Example: A whose parent is B whose parent is A records A and B, then meets A again
            // and fails.
            if (currentId == null || encountered.contains(currentId)) {
                throw new NoRootPathException(dto.getId());
            }
            if (folderStore.isRootId(currentId)) {
                break;
            } else {
                encountered.add(currentId);
            }

            // The first step uses the dto's own parent id. Later steps use stored parents, so a
            // pending change applies only to the starting folder.
            current = folderStore.get(ModelFactory.identifierOf(current.getParentId()));
        }
    }

    @Override
    public void verify(FolderDTO dto) {
        validateFolder(dto);
    }
}
