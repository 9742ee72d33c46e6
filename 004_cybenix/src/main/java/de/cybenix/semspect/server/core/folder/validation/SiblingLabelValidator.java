/*
 * Rejects a folder whose label is already used by another folder under the same parent, throwing
 * DuplicateSubfolderException with the clashing labels and the parent folder. Candidates are all
 * stored folders with that parent id, optionally minus the one with excludedId.
 */
package de.cybenix.semspect.server.core.folder.validation;

import de.cybenix.semspect.server.core.error.DuplicateSubfolderException;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.Element;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.folders.FolderService;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

public class SiblingLabelValidator implements FolderValidator
{
    /**
     * Id of a stored folder left out of the comparison, so a folder can keep its own label. Null
     * leaves none out.
     */
    private final String excludedId;
    private final FolderService folderStore;

    public SiblingLabelValidator(@Nullable String excludedId, FolderService folderStore) {
        this.excludedId = excludedId;
        this.folderStore = folderStore;
    }

    public void validateFolder(FolderDTO dto) {

        final Identifier parentIdentifier = ModelFactory.identifierOf(dto.getParentId());

        // Stored parent ids are compared with the string form of the Identifier built from the
        // dto's parent. The set collapses folders equal by FolderDTO.equals before labels are
        // taken. Labels use Objects.equals, so two null labels clash. Every clash equals the dto's
        // label, so two siblings named Docs give [Docs, Docs].
        final List<String> nameClashes = folderStore.getAll()
                                                    .stream()
                                                    .filter(folder -> Objects.equals(folder.getParentId(),
                                                                                     parentIdentifier.asString()))
                                                    .filter(folder -> ((excludedId == null) || !Objects.equals(folder.getId(),
                                                                                                               excludedId)))
                                                    .collect(Collectors.toSet())
                                                    .stream()
                                                    .map(Element::getLabel)
                                                    .filter(label -> Objects.equals(label, dto.getLabel()))
                                                    .sorted()
                                                    .collect(Collectors.toList());

        // The parent folder for the exception is loaded from the store by the same parent
        // identifier.
        if (!nameClashes.isEmpty()) {
            throw new DuplicateSubfolderException(nameClashes, folderStore.get(parentIdentifier));
        }
    }

    @Override
    public void verify(FolderDTO dto) {
        validateFolder(dto);
    }
}
