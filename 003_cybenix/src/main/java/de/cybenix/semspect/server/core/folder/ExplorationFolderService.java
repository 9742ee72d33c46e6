/*
 * Keeps a user-scoped, transactional cache of folder records in which each FolderDTO stores its
 * parent's id as a string and the string ids of the elements it holds. The tree is therefore
 * walked by scanning all cached values rather than by following child links. Mutating methods
 * fetch a folder with get, change it or swap its element list, then write it back with put or
 * replace. A root folder is recreated after every reload and reset, and an element found in no
 * folder is reported as belonging to that root.
 */
package de.cybenix.semspect.server.core.folder;

import de.cybenix.semspect.server.core.util.Comparators;
import de.cybenix.semspect.server.core.exception.FolderNotFoundException;
import de.cybenix.semspect.server.core.exception.InvalidArgumentException;
import de.cybenix.semspect.server.core.exception.SemspectException;
import de.cybenix.semspect.server.core.json.ClientFactory;
import de.cybenix.semspect.server.core.json.Mappers;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.UserScopedId;
import de.cybenix.semspect.server.core.model.datatransferobject.Element;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.MapDTO;
import de.cybenix.semspect.server.core.persistence.DataSource;
import de.cybenix.semspect.server.core.persistence.KeyedCollectionStore;
import de.cybenix.semspect.server.core.persistence.KeyedStore;
import de.cybenix.semspect.server.core.service.savedexploration.SavedExplorationCache;
import de.cybenix.semspect.server.core.service.transactioncache.AbstractCache;
import de.cybenix.semspect.server.core.service.transactioncache.CacheTransaction;
import de.cybenix.semspect.server.core.service.transactioncache.IdGenerator;
import de.cybenix.utils.transaction.TransactionType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

public class ExplorationFolderService
        extends AbstractCache<FolderDTO>
        implements ExplorationFolderApi {

    /**
     * Built once per service with a fixed prefix and this cache's containsKey check, and read only
     * through nextId.
     */
    private final IdGenerator idGenerator;
    /**
     * Produces the copy that sortedCopy reorders, so the cached folder's element order is left as
     * stored.
     */
    private final ClientFactory mapper = Mappers.clientFactory();

    public ExplorationFolderService(UserScopedId scope,
            KeyedStore<Collection<FolderDTO>> store,
            Function<Object, SemspectException> errorMapper) {
        super(scope, store, errorMapper);
        // The containsKey method reference ties id generation to the keys currently held by this
        // cache.
        idGenerator = IdGenerator.create("SAVED_EXPLORATION_FOLDER::", this::containsKey);
    }

    /**
     * Wraps the data source in a keyed collection store; a lookup of an unknown id is mapped to a
     * FolderNotFoundException carrying that id's string form.
     */
    public static ExplorationFolderService create(DataSource<MapDTO<ListDTO<FolderDTO>>> dataSource,
            UserScopedId scope) {
        return new ExplorationFolderService(scope, KeyedCollectionStore.of(dataSource),
                id -> new FolderNotFoundException(id.toString()));
    }

    @Override
    protected void acquireLock(KeyedStore<Collection<FolderDTO>> store) {
        // no lock
    }

    /**
     * Returns every cached folder with no filtering, so active and all values are the same set
     * here.
     */
    @Override
    public Collection<FolderDTO> activeValues() {
        return values();
    }

    /**
     * ensureType makes id creation fail outside a READ_WRITE transaction, which therefore also
     * applies to createFolder.
     */
    public Identifier nextId() {
        ensureType(TransactionType.READ_WRITE);
        return idGenerator.next();
    }

    @Override
    public FolderDTO createFolder(String label, Identifier parentId) {
        Identifier id = nextId();
        // The parent is stored as its string form, so parentId must not be null; the element list
        // starts as a mutable ArrayList because addElementToFolder later appends to it in place.
        FolderDTO dto = new FolderDTO().setId(id).setLabel(label).setParentId(parentId.asString())
                .setElements(new ArrayList<>());
        put(id, dto);
        return dto;
    }

    @Override
    public void renameFolder(Identifier folderId, String label) {
        // The label is changed on the fetched object, and replace then records the change for the
        // current transaction.
        FolderDTO dto = get(folderId);
        dto.setLabel(label);
        replace(folderId, dto);
    }

    @Override
    public void moveFolder(Identifier folderId, Identifier newParentId) {
        FolderDTO dto = get(folderId);
        // Moving a folder to the parent it already has is rejected before anything is written.
        if (ModelFactory.identifierOf(dto.getParentId()).equals(newParentId)) {
            throw new InvalidArgumentException("new parent" + newParentId + " is equal to old parent " + dto.getParentId() + ".");
        }
        dto.setParentId(newParentId.asString());
        replace(folderId, dto);
    }

    @Override
    public void detachFolder(Identifier elementId) {
        // The argument is an element id: the element is taken out of whichever folder holds it. If
        // no folder holds it, the root folder is fetched and rewritten unchanged.
        Identifier parentFolderId = findContainingFolder(elementId);
        FolderDTO dto = get(parentFolderId);
        removeElement(dto, elementId);
        replace(parentFolderId, dto);
    }

    @Override
    public void addElementToFolder(Identifier elementId, Identifier targetFolderId) {
        // An element listed in no folder counts as being in the root, so moving such an element
        // into the root throws.
        Identifier oldFolderId = findContainingFolder(elementId);
        if (oldFolderId.equals(targetFolderId)) {
            throw new InvalidArgumentException("new folder" + targetFolderId + " is equal to old folder " + oldFolderId + ".");
        }
        FolderDTO dto = get(oldFolderId);
        FolderDTO dto1 = get(targetFolderId);
        // For example, with element E in folder A and target B, E is removed from A and appended
        // to B, and both folders are written back. Appending mutates B's existing list.
        removeElement(dto, elementId);
        dto1.getElements().add(elementId.asString());
        replace(oldFolderId, dto);
        replace(targetFolderId, dto1);
    }

    @Override
    public void deleteFolder(Identifier folderId) {
        // Both emptiness checks run before remove, so a folder that still holds elements or has
        // child folders is never deleted.
        if (!get(folderId).getElements().isEmpty()) {
            throw new InvalidArgumentException("Folder not empty. Remove savedExplorations first!");
        }
        if (!findChildFolders(folderId).isEmpty()) {
            throw new InvalidArgumentException("Folder not empty. Remove child folders first!");
        }
        remove(folderId);
    }

    @Override
    public Identifier findContainingFolder(Identifier elementId) {
        // Linear scan over all folders. If an element is listed in several folders, the first one
        // in values() iteration order wins.
        return values().stream().filter(dto -> dto.getElements().contains(elementId.asString()))
                .findFirst().map(Element::getId).map(ModelFactory::identifierOf)
                .orElse(ModelFactory.ROOT_FOLDER);
    }

    @Override
    public void addElement(Identifier folderId, Identifier elementId) {
        FolderDTO dto = get(folderId);
        // Does nothing when the element is already listed, so repeated calls add no duplicates.
        // Otherwise it builds a new list instead of changing the stored one.
        if (!dto.getElements().contains(elementId.asString())) {
            ArrayList list = new ArrayList(dto.getElements());
            list.add(elementId.asString());
            dto.setElements(list);
            replace(folderId, dto);
        }
    }

    @Override
    public boolean isRootFolder(FolderDTO dto) {
        return isRootId(dto.getId());
    }

    @Override
    public boolean isRootId(String id) {
        // Objects.equals makes a null id compare false instead of throwing.
        return Objects.equals(id, ModelFactory.ROOT_FOLDER.asString());
    }

    @Override
    public FolderDTO sortedCopy(FolderDTO dto, SavedExplorationCache cache) {
        FolderDTO copy = mapper.copy(dto, FolderDTO.class);
        // Element ids are ordered by the comparator built from the given saved-exploration cache;
        // only the copy is reordered.
        copy.setElements(copy.getElements().stream().sorted(Comparators.byCacheOrder(cache))
                .collect(Collectors.toList()));
        return copy;
    }

    @Override
    public void clearElements() {
        // Iterates over a snapshot list so that the replace calls inside the loop do not touch the
        // collection being iterated.
        for (FolderDTO dto : new ArrayList<>(values())) {
            dto.setElements(new ArrayList<>());
            replace(ModelFactory.identifierOf(dto.getId()), dto);
        }
    }

    @Override
    public List<Identifier> findChildFolders(Identifier parentId) {
        // Matches on the parent's string id, so passing the root id returns the top-level folders.
        // The root itself has a null parent and never appears in the result.
        return values().stream().filter(dto -> Objects.equals(dto.getParentId(), parentId.asString()))
                .map(Element::getId).map(ModelFactory::identifierOf)
                .collect(Collectors.toList());
    }

    private void removeElement(FolderDTO dto, Identifier elementId) {
        // removeIf drops every occurrence of the id, not only the first.
        dto.getElements().removeIf(id -> id.equals(elementId.asString()));
    }

    @Override
    public void reload() {
        super.reload();
        // Runs after the base reload so that a store without a root folder gains one.
        ensureRootFolder();
    }

    @Override
    public void reset() {
        // Removes every folder, the root included, by iterating a snapshot; ensureRootFolder then
        // leaves a tree that holds only a fresh, empty root.
        for (FolderDTO dto : new ArrayList<>(values())) {
            remove(ModelFactory.identifierOf(dto.getId()));
        }
        ensureRootFolder();
    }

    private void ensureRootFolder() {
        if (!containsKey(ModelFactory.ROOT_FOLDER)) {
            // Opens and commits its own READ_WRITE transaction for the root insert;
            // try-with-resources closes it even when put fails before commit.
            try (CacheTransaction transaction = beginTransaction(TransactionType.READ_WRITE)) {
                put(ModelFactory.ROOT_FOLDER, new FolderDTO().setId(ModelFactory.ROOT_FOLDER)
                        .setLabel("Explorations").setParentId(null).setElements(new ArrayList<>()));
                transaction.commit();
            }
        }
    }
}
