/*
 * Creates folders through the program's create action and reads them back from their file through
 * the list action. A saved-exploration store is backed by trees.json and a folder manager by
 * folders.json, both in a temporary directory and both scoped to default_user and people. Both are
 * reloaded, as the database context does when it starts, before any action runs. Two folders are
 * created and one with no label is refused. A second manager is then opened over the same
 * folders.json, so the listing shows what was written to disk rather than what the first manager
 * holds in memory.
 */
package de.cybenix.semspect.server.core.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.cybenix.semspect.server.core.action.CreateFolderActionImpl;
import de.cybenix.semspect.server.core.action.ListFoldersActionImpl;
import de.cybenix.semspect.server.core.error.SemspectException;
import de.cybenix.semspect.server.core.explorations.DefaultSavedExplorationStore;
import de.cybenix.semspect.server.core.filestore.BackupFileStore;
import de.cybenix.semspect.server.core.filestore.StoreFactory;
import de.cybenix.semspect.server.core.folders.FolderManager;
import de.cybenix.semspect.server.core.json.ConverterFactory;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.MapDTO;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Folders of saved explorations, written to the data directory's file and read back (behind the licence check). */
class FolderActionsTest {

    /**
     * A fresh directory for each test; both JSON files live here, which is how the second folder
     * manager sees what the first one wrote.
     */
    @TempDir
    Path dir;

    @Test
    void aCreatedFolderIsListedAndReadBackFromItsFileAndAMissingLabelIsRefused() {
        var scope = ModelFactory.scopedIdentifierOf("default_user", "people");
        // The create action is given this store alongside the folder manager, and the list action
        // at the end is given it too.
        var explorations = DefaultSavedExplorationStore.create(BackupFileStore.create(dir.resolve("trees.json"), 2L,
                StoreFactory.createCodec(ConverterFactory.createJsonConverter(), new SavedExplorationTypeRef()), MapDTO::new), scope);
        var folders = folderManager(scope);
        // the database context reloads its entry stores when it starts (RdfDatabaseContext)
        explorations.reload();
        folders.reload();
        // Each folder is a child of the root folder with an empty element list; "Trips" is later
        // checked to appear exactly once.
        for (String label : List.of("Trips", "Work")) {
            new CreateFolderActionImpl(explorations, folders, folder(label)).createFolder();
        }
        // A null label makes createFolder throw SemspectException; the check at the end confirms
        // the labels written before this call are still listed.
        assertThrows(SemspectException.class, () -> new CreateFolderActionImpl(explorations, folders, folder(null)).createFolder());

        List<String> labels = new ArrayList<>();
        // A new manager over the same folders.json, reloaded before listing, so the labels come
        // only from the file.
        var readBack = folderManager(scope);
        readBack.reload();
        new ListFoldersActionImpl(readBack, explorations).listFolders().forEach(f -> labels.add(f.getLabel()));
        // containsAll lets the listing hold further entries and only requires both created labels;
        // the list is given as the failure message.
        assertTrue(labels.containsAll(List.of("Trips", "Work")), labels.toString());
        // A count of one shows that the label written once in the loop is listed once, not
        // repeated by the reload or the refused call.
        assertEquals(1, labels.stream().filter("Trips"::equals).count(), labels.toString());
    }

    /**
     * Each call builds a new manager over the same folders.json in the test's directory, scoped as
     * given.
     */
    private FolderManager folderManager(de.cybenix.semspect.server.core.model.ScopedIdentifier scope) {
        return FolderManager.create(BackupFileStore.create(dir.resolve("folders.json"), 2L,
                StoreFactory.createCodec(ConverterFactory.createJsonConverter(), new FolderListTypeReference()), MapDTO::new), scope);
    }

    /**
     * The label may be null, which is how the refused case is built; the element list is a mutable
     * ArrayList.
     */
    private static FolderDTO folder(String label) {
        return new FolderDTO().setLabel(label).setParentId(ModelFactory.ROOT_FOLDER.asString()).setElements(new ArrayList<>());
    }
}
