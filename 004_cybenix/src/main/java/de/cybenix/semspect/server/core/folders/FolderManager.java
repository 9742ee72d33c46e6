/*
 * Keeps saved-exploration folders as FolderDTO entries in a keyed entry store; each folder holds
 * its parent id and the string ids of its elements. New folder ids come from a key generator tied
 * to this store's contains check. Reads go through get and getAll, and each change edits a folder
 * and writes it back with replace or put, following the inherited store's transaction rules. In
 * this class only createFolderId checks for a read-write transaction itself. reload and clear both
 * end by making sure the root folder exists.
 */
package de.cybenix.semspect.server.core.folders;

import de.cybenix.semspect.server.core.cache.AbstractEntryStore;
import de.cybenix.semspect.server.core.cache.CacheTransaction;
import de.cybenix.semspect.server.core.cache.KeyGenerator;
import de.cybenix.semspect.server.core.error.FolderGoneException;
import de.cybenix.semspect.server.core.error.SemspectException;
import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.explorations.SavedExplorationStore;
import de.cybenix.semspect.server.core.filestore.KeyedListStore;
import de.cybenix.semspect.server.core.filestore.KeyedStore;
import de.cybenix.semspect.server.core.filestore.ValueStore;
import de.cybenix.semspect.server.core.json.BaseConverter;
import de.cybenix.semspect.server.core.json.ConverterFactory;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.ScopedIdentifier;
import de.cybenix.semspect.server.core.model.datatransferobject.Element;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.MapDTO;
import de.cybenix.semspect.server.core.support.ExpansionComparators;
import de.cybenix.utils.transaction.TransactionType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

public class FolderManager extends AbstractEntryStore<FolderDTO> implements FolderService {

    /**
     * Built with a fixed prefix and this store's contains method; createFolderId draws every new
     * folder id from it.
     */
    private final KeyGenerator savedExplorationFolders;
    /**
     * JSON converter used only by sortElements to make a copy of a folder.
     */
    private final BaseConverter converter = ConverterFactory.createJsonConverter();

    public FolderManager(ScopedIdentifier id, KeyedStore<Collection<FolderDTO>> store, Function<Object, SemspectException> missingKeyException) {
        super(id, store, missingKeyException);
        savedExplorationFolders = KeyGenerator.create("SAVED_EXPLORATION_FOLDER::", this::contains);
    }

    public static FolderManager create(ValueStore<MapDTO<ListDTO<FolderDTO>>> valueStore, ScopedIdentifier id) {
        // A missing key becomes a FolderGoneException carrying the key's string form.
        return new FolderManager(id, KeyedListStore.create(valueStore), key -> new FolderGoneException(key.toString()));
    }

    @Override
    protected void initialize(KeyedStore<Collection<FolderDTO>> keyedStore) {

    }

    @Override
    public Collection<FolderDTO> getEnabled() {
        // All folders count as enabled.
        return getAll();
    }

    /**
     * Creates a new folder id; requires a write transaction.
     */
    public Identifier createFolderId() {
        requireType(TransactionType.READ_WRITE);
        return savedExplorationFolders.nextId();
    }

    @Override
    public FolderDTO addFolder(String label, Identifier in) {
        // Needs a write transaction through createFolderId; the parent id is stored as given,
        // without checking that a folder with that id exists.
        var folderId = createFolderId();
        FolderDTO folder = new FolderDTO()
            .setId(folderId.asString())
            .setLabel(label)
            .setParentId(in.asString())
            .setElements(new ArrayList<>());

        put(folderId, folder);
        return folder;
    }

    @Override
    public void renameFolder(Identifier folder, String newLabel) {
        // get throws the missing-key exception for an unknown id; the label is set on the fetched
        // object, then written back with replace.
        FolderDTO folderDTO = get(folder);
        folderDTO.setLabel(newLabel);
        replace(folder, folderDTO);
    }

    @Override
    public void moveFolder(Identifier folder, Identifier newPosition) {
        FolderDTO folderDTO = get(folder);
        Identifier oldParent = ModelFactory.identifierOf(folderDTO.getParentId());
        // The only check is that the new parent differs from the old one, e.g. moving a folder
        // whose parent is A to A throws ServerError.
        if (oldParent.equals(newPosition))
            throw new ServerError("new parent" + newPosition + " is equal to old parent " + folderDTO.getParentId() + ".");


        folderDTO.setParentId(newPosition.asString());
        replace(folder, folderDTO);
    }

    @Override
    public void removeFromParent(Identifier id) {
        // findParentOf falls back to the root folder when no folder lists the id, so in that case
        // the root is fetched and written back without change.
        Identifier previousFolderId = findParentOf(id);
        FolderDTO previousFolder = get(previousFolderId);

        removeElement(previousFolder, id);

        replace(previousFolderId, previousFolder);
    }

    @Override
    public void moveElement(Identifier element, Identifier targetFolder) {

        Identifier sourceFolderId = findParentOf(element);
        // Rejects a move into the folder that already holds the element; an element found in no
        // folder is treated as sitting in the root folder.
        if (sourceFolderId.equals(targetFolder))
            throw new ServerError("new folder" + targetFolder + " is equal to old folder " + sourceFolderId + ".");
        FolderDTO oldFolder = get(sourceFolderId);
        FolderDTO newFolder = get(targetFolder);

        removeElement(oldFolder, element);
        // Added after removal from the source; unlike addElement, no duplicate check is made on
        // the target folder.
        newFolder.getElements().add(element.asString());

        // Both folders are written back, source first.
        replace(sourceFolderId, oldFolder);
        replace(targetFolder, newFolder);
    }

    @Override
    public void deleteFolder(Identifier folder) {
        FolderDTO folderDTO = get(folder);

        // Elements are checked before child folders, so a folder holding both gets the
        // saved-explorations message.
        if (!folderDTO.getElements().isEmpty()) {
            throw new ServerError("Folder not empty. Remove savedExplorations first!");
        } else if (!findChildFolders(folder).isEmpty()) {
            throw new ServerError("Folder not empty. Remove child folders first!");
        } else {
            remove(folder);
        }
    }

    @Override
    public Identifier findParentOf(Identifier id) {
        // Linear scan over all folders: the first folder whose element list contains the id's
        // string wins, and ROOT_FOLDER is returned when none does.
        return getAll().stream().filter(f -> f.getElements().contains(id.asString()))
            .findFirst()
            .map(Element::getId)
            .map(ModelFactory::identifierOf)
            .orElse(ModelFactory.ROOT_FOLDER);
    }

    @Override
    public void addElement(Identifier folder, Identifier id) {
        FolderDTO folderDTO = get(folder);
        // Skips ids already present, so adding the same id twice keeps one entry; the list is
        // copied before adding, so the stored folder gets a new list instead of having its old one
        // changed.
        if (!folderDTO.getElements().contains(id.asString())) {
            var destinationElements = new ArrayList<>(folderDTO.getElements());
            destinationElements.add(id.asString());
            folderDTO.setElements(destinationElements);
            replace(folder, folderDTO);
        }
    }

    @Override
    public boolean isRoot(FolderDTO folderDTO) {
        return isRootId(folderDTO.getId());
    }

    @Override
    public boolean isRootId(String folder) {
        // Compares strings with Objects.equals, so a null id never matches the root.
        return Objects.equals(folder, ModelFactory.ROOT_FOLDER.asString());
    }

    @Override
    public FolderDTO sortElements(FolderDTO dto, SavedExplorationStore queries) {
        // Works on a converted copy so the stored folder keeps its order; the copy's elements are
        // sorted by ExpansionComparators.stringOrder over the given saved explorations.
        var copy = converter.convertToSubtype(dto, FolderDTO.class);
        copy.setElements(copy.getElements()
            .stream()
            .sorted(ExpansionComparators.stringOrder(queries))
            .collect(Collectors.toList()));
        return copy;
    }

    /**
     * Empties the elements of all folders without deleting the folders.
     *
     */
    @Override
    public void clearElements() {
        // Loops over a copy of getAll, since replace writes to the store during the loop.
        new ArrayList<>(getAll()).forEach(f -> {
            f.setElements(new ArrayList<>());
            replace(ModelFactory.identifierOf(f.getId()), f);
        });
    }

    @Override
    public List<Identifier> findChildFolders(Identifier parent) {
        return getAll().stream()
            .filter(f -> Objects.equals(f.getParentId(), parent.asString()))
            .map(Element::getId)
            .map(ModelFactory::identifierOf)
            .collect(Collectors.toList());
    }

    private void removeElement(FolderDTO folder, Identifier id) {
        // Removes every occurrence of the id's string from the list in place; the caller must then
        // write the folder back.
        folder.getElements().removeIf(c -> c.equals(id.asString()));
    }

    @Override
    public void reload() {
        // After the store reloads, the root folder is recreated if the loaded data lacks it.
        super.reload();
        ensureRootFolder();
    }

    @Override
    public void clear() {
        // The entries are copied before removing, and then an empty root folder is recreated, so
        // clear leaves only the root.
        var entries = new ArrayList<>(getAll());
        for (FolderDTO mapped : entries)
            remove(ModelFactory.identifierOf(mapped.getId()));

        ensureRootFolder();
    }

    /*
     * Creates the root folder if it is missing.
     */
    private void ensureRootFolder() {
        if (!contains(ModelFactory.ROOT_FOLDER)) {
            // Opens and commits its own read-write transaction; try-with-resources closes it even
            // if put throws before the commit.
            try (CacheTransaction tx = start(TransactionType.READ_WRITE)) {
                put(ModelFactory.ROOT_FOLDER, new FolderDTO()
                    .setId(ModelFactory.ROOT_FOLDER.asString())
                    .setLabel("Explorations")
                    .setParentId(null)
                    .setElements(new ArrayList<>()));
                tx.commit();
            }
        }
    }
}
