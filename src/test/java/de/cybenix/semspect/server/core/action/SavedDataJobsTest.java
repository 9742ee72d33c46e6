/*
 * Runs saved explorations, their folders, paths (custom categories) and the deletion of all user
 * data through a PeopleServer, then opens fresh stores over the data directory's files to check
 * what was written. Actions are built in lambdas from the request context and run by server.run
 * under a route and access mode; the routes that change paths or user data also increment the
 * backend data version. Folders are also driven over HTTP with server.send, checking status codes
 * and bodies. Before each test and at the end of the class all user data is deleted, because the
 * data directory outlives the test class. Reading back always reloads a store and reads inside a
 * read transaction, then sorts by label.
 */
package de.cybenix.semspect.server.core.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.cybenix.semspect.server.backend.rdf.context.PeopleServer;
import de.cybenix.semspect.server.core.cache.AbstractEntryStore;
import de.cybenix.semspect.server.core.context.AccessMode;
import de.cybenix.semspect.server.core.context.ContextRegistry;
import de.cybenix.semspect.server.core.context.RequestContext;
import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.core.customcategory.CustomCategoryStoreImpl;
import de.cybenix.semspect.server.core.error.BadRequestException;
import de.cybenix.semspect.server.core.error.DuplicateCustomCategoryException;
import de.cybenix.semspect.server.core.error.ExplorationLabelConflictException;
import de.cybenix.semspect.server.core.error.GoneResourceException;
import de.cybenix.semspect.server.core.error.InvalidCustomCategoryDefinitionException;
import de.cybenix.semspect.server.core.error.LabelConflictException;
import de.cybenix.semspect.server.core.error.LabelGoneException;
import de.cybenix.semspect.server.core.error.PathLockedException;
import de.cybenix.semspect.server.core.error.PredefinedLabelNameException;
import de.cybenix.semspect.server.core.error.SemspectException;
import de.cybenix.semspect.server.core.explorations.DefaultSavedExplorationStore;
import de.cybenix.semspect.server.core.folders.FolderManager;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.ScopedIdentifier;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryIdsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.Element;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.LanguageConfigurationDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ObjectCountDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;
import de.cybenix.semspect.server.core.request.BackendDataVersionAction;
import de.cybenix.utils.transaction.TransactionType;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 12-15 behind the licence check: saved explorations, their folders (over HTTP), paths and the deletion of all
 * user data, each written to the data directory's files and read back from them.
 */
class SavedDataJobsTest {

    /**
     * The user and data set scope under which the file stores are opened when reading back.
     */
    static final ScopedIdentifier SCOPE = ModelFactory.scopedIdentifierOf("default_user", "people");
    /**
     * Namespace of the example data's categories and relations.
     */
    static final String EX = "http://example.org/";
    /**
     * Not final: the restart test closes it and puts a new server in its place.
     */
    static PeopleServer server;

    @BeforeAll
    static void start() throws Exception {
        // A directory from Files rather than @TempDir, so the restart test can create another one
        // the same way.
        server = new PeopleServer(Files.createTempDirectory("saved"));
    }

    @AfterAll
    static void stop() {
        // User data is deleted before the server closes, so the class leaves none behind.
        deleteUserData();
        server.close();
    }

    /** The data directory is shared by test classes and runs: each test begins and the class ends without user data (the user data deletion's action). */
    @BeforeEach
    void begin() {
        deleteUserData();
    }

    static void deleteUserData() {
        // Goes through changeData, so the deletion also increments the backend data version.
        changeData(RouteName.DELETE_USER_DATA, p -> new DeleteAllUserDataAction(p.savedExplorationStore(), p.getFolderService(),
                p.customCategoryStore(), p.modelAccess(), p.categoryLabeler()));
    }

    @Test
    void explorationsAreSavedListedUpdatedAndDeletedInTheirFile() {
        // Saved into the root folder, since no folder id is given.
        var students = save("Students", null, node("0", "Student"), null);
        var people = save("People by city", "where they live", livesIn(), null);
        // The list route returns a raw list that is cast; its labels come sorted, People by city
        // first.
        assertEquals(List.of("People by city", "Students"), labels((List<SavedExplorationDTO>) server.run(AccessMode.READ,
                RouteName.GET_SAVED_EXPLORATIONS, p -> new SavedExplorationListAction(p.savedExplorationStore()))));
        // Read from the file and sorted by label, so index 0 is "People by city".
        var stored = trees();
        assertEquals(List.of("People by city", "Students"), labels(stored));
        var state = stored.get(0).getState();
        // Category ids are a list of lists; a single category gives one inner singleton list.
        assertEquals(List.of(List.of(EX + "Person")), state.getCategoryIds());
        assertEquals(EX + "livesIn", state.getExpansions().iterator().next().getRelation().getId());
        assertEquals(List.of(List.of(EX + "City")), state.getExpansions().iterator().next().getTarget().getCategoryIds());

        // an update leaves what it does not name as stored; the frontend sends no state with a new label
        update(new SavedExplorationDTO().setId(people.getId()).setLabel("Where people live"));
        // deletion(p) returns a function from id to deletion action, applied here to the Students
        // exploration.
        server.run(AccessMode.READ_WRITE, RouteName.DELETE_SAVED_EXPLORATION, p -> deletion(p).apply(ModelFactory.identifierOf(students.getId())));
        stored = trees();
        assertEquals(List.of("Where people live"), labels(stored));
        assertEquals("where they live", stored.get(0).getDescription());
        assertEquals(EX + "livesIn", stored.get(0).getState().getExpansions().iterator().next().getRelation().getId());
        // The root folder's elements lose the deleted exploration and keep the remaining one.
        assertEquals(List.of(people.getId()), root().getElements());

        // A save without a label is refused.
        assertThrows(SemspectException.class, () -> save(null, null, livesIn(), null));
        // Updating an id that does not exist is refused.
        assertThrows(SemspectException.class, () -> update(new SavedExplorationDTO().setId("SAVED_EXPLORATION::999").setLabel("x")));
        // Neither refused call changed the file.
        assertEquals(1, trees().size());
    }

    @Test
    void anExplorationIsCheckedAgainstTheModelAndItsFolderBeforeItIsWritten() {
        save("People by city", null, livesIn(), null);
        var unknownRelation = node("0", "Person");
        unknownRelation.addExpansion("1", EX + "worksIn", EX + "City", Direction.OUTGOING);
        // A state whose category is not in the model is refused as gone.
        assertThrows(GoneResourceException.class, () -> save("Nobody", null, node("0", "Nobody"), null));
        // A relation the model does not have, here worksIn, is refused as gone too.
        assertThrows(GoneResourceException.class, () -> save("Work", null, unknownRelation, null));
        // Another exploration in the same folder already has this label.
        assertThrows(ExplorationLabelConflictException.class, () -> save("People by city", null, node("0", "City"), null));
        // A save whose DTO already carries an id is refused, as the action is built with
        // CREATE_NEW_ID.
        assertThrows(BadRequestException.class, () -> server.run(AccessMode.READ_WRITE, RouteName.SAVE_SAVED_EXPLORATION, p -> saving(p,
                new SavedExplorationDTO().setId("SAVED_EXPLORATION::7").setLabel("Cities").setState(node("0", "City")), null)));
        // an update may keep its own label, not take a sibling's
        var cities = save("Cities", null, node("0", "City"), null);
        // Keeping its own label is allowed; only the description changes.
        update(new SavedExplorationDTO().setId(cities.getId()).setLabel("Cities").setDescription("all of them"));
        // Taking the label of a sibling is refused.
        assertThrows(ExplorationLabelConflictException.class, () -> update(new SavedExplorationDTO().setId(cities.getId()).setLabel("People by city")));
        assertEquals(List.of("Cities", "People by city"), labels(trees()));
        // Sorted by label, "Cities" is first and carries the new description.
        assertEquals("all of them", trees().get(0).getDescription());
    }

    @Test
    void folderRoutesAnswerOverHttpAndWriteTheFoldersFile() throws Exception {
        // A create answers 201 and the new folder's id is read from /data/id of the body.
        String trips = id(send("POST", "/tree/folders", "{\"label\":\"Trips\"}", 201));
        // An empty parentId is accepted as well.
        String work = id(send("POST", "/tree/folders", "{\"label\":\"Work\",\"parentId\":\"\"}", 201));
        var people = save("People by city", null, livesIn(), trips);
        // The listing holds the root "Explorations" folder plus Trips and Work, so three entries.
        var listed = new ObjectMapper().readTree(send("GET", "/tree/folders", null, 200)).get("data");
        assertEquals(3, listed.size());
        assertEquals("Trips", listed.get(1).get("label").asText());
        // The exploration saved into Trips is listed among its elements.
        assertEquals(people.getId(), listed.get(1).get("elements").get(0).asText());
        // a rename sends the whole folder
        send("POST", "/tree/folders/" + work, "{\"label\":\"Office\",\"parentId\":\"FOLDER:ROOT\",\"elements\":[]}", 200);
        assertEquals(List.of("Explorations", "Office", "Trips"), labels(folders()));
        // A folder without a label is refused with 400 and a message naming it.
        assertTrue(send("POST", "/tree/folders", "{\"parentId\":\"FOLDER:ROOT\"}", 400).contains("label is missing"));
        // Deleting a folder that does not exist answers 410 and names the id.
        assertTrue(send("DELETE", "/tree/folders/SAVED_EXPLORATION_FOLDER::999", null, 410).contains("SAVED_EXPLORATION_FOLDER::999"));

        // a folder holding an exploration is kept without force; with force the route deletes the exploration, which
        // the licence guards
        assertTrue(send("DELETE", "/tree/folders/" + trips, null, 423).contains("People by city"));
        // With force the route answers 403 with license_invalid, as the exploration deletion sits
        // behind the licence check.
        assertTrue(send("DELETE", "/tree/folders/" + trips + "?force=true", null, 403).contains("license_invalid"));
        // An empty folder is deleted.
        send("DELETE", "/tree/folders/" + work, null, 200);
        assertEquals(List.of("Explorations", "Trips"), labels(folders()));
        // Trips still holds its exploration after the refused deletes.
        assertEquals(List.of(people.getId()), folders().get(1).getElements());
        // behind the check the recursive delete removes the folder with its exploration
        server.run(AccessMode.READ_WRITE, RouteName.DELETE_SAVED_EXPLORATIONS_FOLDER, p -> new DeleteFolderActionImpl(
                ModelFactory.identifierOf(trips), true, p.savedExplorationStore(), p.getFolderService(), deletion(p)));
        assertEquals(List.of("Explorations"), labels(folders()));
        assertEquals(List.of(), trees());
    }

    @Test
    void pathsAreSavedListedRenamedAndDeletedInTheirFile() {
        // Node "1" is the City node reached along livesIn, so the path names the cities people
        // live in.
        var towns = savePath("Home towns", "cities where people live", livesIn(), "1");
        savePath("Acquaintances", "people someone knows", knows(), "1");
        // The list route's labels come in this order: Acquaintances, then Home towns.
        assertEquals(List.of("Acquaintances", "Home towns"), labels((List<CustomCategoryDefinitionDTO>) server.run(AccessMode.READ,
                RouteName.GET_CUSTOM_CATEGORIES, p -> new CustomCategoryListActionImpl(p.customCategoryStore()))));
        var stored = paths();
        assertEquals(List.of("Acquaintances", "Home towns"), labels(stored));
        // Sorted by label, index 1 is Home towns, stored under the id the save returned.
        assertEquals(towns.getId(), stored.get(1).getId());
        assertEquals("1", stored.get(1).getNodeId());
        assertEquals(EX + "livesIn", stored.get(1).getState().getExpansions().iterator().next().getRelation().getId());

        // the path is a category of the model now: in the forest under ex:City with the two cities people live in, and an
        // exploration starts from it
        var custom = new ObjectMapper().valueToTree(server.run(AccessMode.READ, RouteName.GET_CATEGORIES,
                p -> new CategoryForestActionImpl(p.categoryLabeler(), p.serviceBundle()))).get(0).get("categories").get(0);
        // The object count is 2, Berlin and Paris, and the category is marked as custom.
        assertEquals(List.of(towns.getId(), "Home towns", "2", "true"), List.of(custom.get("id").asText(), custom.get("label").asText(),
                custom.get("objectCount").asText(), custom.get("custom").asText()));
        // Starting an exploration from the path, with a limit of 1000, yields the same two
        // objects.
        assertEquals(2, new ObjectMapper().valueToTree(server.run(AccessMode.READ, RouteName.START_WITH_CATEGORY,
                p -> CategoryJobsTest.startWith(p, towns.getId(), 1000))).get("objects").size());
        assertEquals(2, ((ObjectCountDTO) server.run(AccessMode.READ, RouteName.GET_CATEGORY_OBJECT_COUNT,
                p -> new ObjectCountFetchAction(CategoryJobsTest.categoryNode(p, towns.getId()), p.modelQuery()))).getObjectCount());
        // This exploration depends on the path, which locks the path against unforced deletion
        // below.
        save("Home towns explored", null, new TreeStateNodeDTO().setId("0").setCategoryIds(CategoryIdsDTO.createSingleton(towns.getId())), null);
        // a rename sends no state: the stored one is kept
        changeData(RouteName.UPDATE_CUSTOM_CATEGORY, p -> new CustomCategoryUpdateAction(definition(p, new CustomCategoryDefinitionDTO()
                .setId(towns.getId()).setLabel("Cities").setDescription("where they live").setNodeId("1")), p.categoryLabeler(),
                p.customCategoryStore(), p.savedExplorationStore(), p.modelAccess(), () -> p.revisionTracker().getCurrentRevision(), p.serviceBundle()));
        stored = paths();
        // Sorted by label, the renamed path is now second.
        assertEquals(List.of("Acquaintances", "Cities"), labels(stored));
        assertEquals("where they live", stored.get(1).getDescription());
        assertEquals(EX + "livesIn", stored.get(1).getState().getExpansions().iterator().next().getRelation().getId());

        // a path an exploration depends on is deleted only when forced, and the exploration with it
        assertThrows(PathLockedException.class, () -> deletePath(towns.getId(), false));
        // The refused deletion left both paths in the file.
        assertEquals(2, paths().size());
        // Forced, the path goes and the exploration that depends on it with it.
        deletePath(towns.getId(), true);
        assertEquals(List.of("Acquaintances"), labels(paths()));
        assertEquals(List.of(), trees());
        // A second deletion of the same id finds no label and fails.
        assertThrows(LabelGoneException.class, () -> deletePath(towns.getId(), true));
    }

    @Test
    void aPathIsRefusedWhenItRepeatsACategoryOrAPathOrTakesACategorysName() {
        savePath("Home towns", "cities where people live", livesIn(), "1");
        // The same relation to the same node, under another label, repeats an existing path.
        assertThrows(DuplicateCustomCategoryException.class, () -> savePath("Towns", "again", livesIn(), "1"));
        // A path that is just the root category ex:Person defines nothing new.
        assertThrows(InvalidCustomCategoryDefinitionException.class, () -> savePath("Persons", "just ex:Person", node("0", "Person"), "0"));
        // "ex:person" matches the name of the predefined category ex:Person apart from case.
        assertThrows(PredefinedLabelNameException.class, () -> savePath("ex:person", "named as ex:Person", knows(), "1"));
        // "Home Towns" differs from the stored path's label only by case.
        assertThrows(LabelConflictException.class, () -> savePath("Home Towns", "named as the path", knows(), "1"));
        // None of the refused paths was written.
        assertEquals(List.of("Home towns"), labels(paths()));
    }

    @Test
    void deletingUserDataEmptiesTheExplorationsFoldersAndPathsFiles() {
        var towns = savePath("Home towns", "cities where people live", livesIn(), "1");
        // A folder made directly through the create action, under the root folder, with an empty
        // element list.
        var trips = (FolderDTO) server.run(AccessMode.READ_WRITE, RouteName.CREATE_SAVED_EXPLORATIONS_FOLDER, p -> new CreateFolderActionImpl(
                p.savedExplorationStore(), p.getFolderService(), new FolderDTO().setLabel("Trips").setParentId(ModelFactory.ROOT_FOLDER.asString())
                .setElements(new ArrayList<>())));
        save("People by city", null, livesIn(), trips.getId());
        save("Towns", null, new TreeStateNodeDTO().setId("0").setCategoryIds(CategoryIdsDTO.createSingleton(towns.getId())), null);
        // Two explorations; two folders counting the root; one path.
        assertEquals(List.of(2, 2, 1), List.of(trees().size(), folders().size(), paths().size()));

        deleteUserData();
        assertEquals(List.of(), trees());
        // The root folder remains after the deletion.
        assertEquals(List.of("Explorations"), labels(folders()));
        assertEquals(List.of(), paths());
        // the path is gone from the category model too
        assertThrows(GoneResourceException.class, () -> save("Towns", null, new TreeStateNodeDTO().setId("0")
                .setCategoryIds(CategoryIdsDTO.createSingleton(towns.getId())), null));
    }

    @Test
    void aClearThatIsRolledBackKeepsTheExplorationsFile() {
        save("People by city", null, livesIn(), null);
        // A separate store over the same explorations file, not the one the context uses.
        var store = DefaultSavedExplorationStore.create(ContextRegistry.getInstance().getSemSpect().getSavedExplorationFileStore(), SCOPE);
        // Reload reads the current file before the transaction starts.
        store.reload();
        try (var transaction = store.start(TransactionType.READ_WRITE)) {
            // The clear happens inside the write transaction and is then rolled back, so nothing
            // reaches the file.
            store.clear();
            transaction.rollback();
        }
        assertEquals(List.of("People by city"), labels(trees()));
    }

    @Test
    void aPathOnAPathIsCountedAndDeletedWithItOnlyWhenForced() {
        var towns = savePath("Home towns", "cities where people live", livesIn(), "1");
        var state = new TreeStateNodeDTO().setId("0").setCategoryIds(CategoryIdsDTO.createSingleton(towns.getId()));
        // From the Home towns node, incoming along livesIn reaches the persons who live in those
        // cities.
        state.addExpansion("1", EX + "livesIn", EX + "Person", Direction.INCOMING);
        var locals = savePath("Locals", "people living in home towns", state, "1");
        // Index 1 of the forest is the ex:Person tree, which holds the path built on the path.
        var person = new ObjectMapper().valueToTree(server.run(AccessMode.READ, RouteName.GET_CATEGORIES,
                p -> new CategoryForestActionImpl(p.categoryLabeler(), p.serviceBundle()))).get(1);
        assertEquals(EX + "Person", person.get("id").asText());
        var counts = new ArrayList<String>();
        person.get("categories").forEach(c -> counts.add(c.get("id").asText() + "=" + c.get("objectCount").asText()));
        // Locals counts 3: Alice and Carol in Berlin, Bob in Paris.
        assertTrue(counts.contains(locals.getId() + "=3"), counts.toString());

        // The path built on Home towns locks it.
        assertThrows(PathLockedException.class, () -> deletePath(towns.getId(), false));
        assertEquals(List.of("Home towns", "Locals"), labels(paths()));
        // Forced, both paths are deleted, so none remain.
        deletePath(towns.getId(), true);
        assertEquals(List.of(), paths());
    }

    @Test
    void savedPathsAndExplorationsComeBackWhenTheServerStartsAgain() throws Exception {
        var towns = savePath("Home towns", "cities where people live", livesIn(), "1");
        save("Home towns explored", null, new TreeStateNodeDTO().setId("0").setCategoryIds(CategoryIdsDTO.createSingleton(towns.getId())), null);
        // The old server closes before its replacement starts.
        server.close();
        // The saved path and exploration still come back, though the new server gets a fresh
        // temporary directory.
        server = new PeopleServer(Files.createTempDirectory("saved"));
        // the stored paths are read back into the category model as the context starts
        var custom = new ObjectMapper().valueToTree(server.run(AccessMode.READ, RouteName.GET_CATEGORIES,
                p -> new CategoryForestActionImpl(p.categoryLabeler(), p.serviceBundle()))).get(0).get("categories").get(0);
        assertEquals(List.of(towns.getId(), "Home towns", "2"), List.of(custom.get("id").asText(), custom.get("label").asText(),
                custom.get("objectCount").asText()));
        // The exploration saved on the path is listed again after the restart.
        assertEquals(List.of("Home towns explored"), labels((List<SavedExplorationDTO>) server.run(AccessMode.READ,
                RouteName.GET_SAVED_EXPLORATIONS, p -> new SavedExplorationListAction(p.savedExplorationStore()))));
    }

    @Test
    void anUpdatedPathKeepsItsIdAndOnlyThePathToItsNode() {
        var towns = savePath("Home towns", "cities where people live", livesIn(), "1");
        // livesIn is extended by a second expansion from node "1" to node "2" along knows.
        var state = livesIn();
        state.addExpansion("2", EX + "knows", EX + "Person", Direction.OUTGOING);
        // DefaultActionFactory.createUpdatePathAction: the stored path is deleted and the new definition saved under its id
        changeData(RouteName.UPDATE_CUSTOM_CATEGORY, p -> {
            // Not forced: the stored path must not be locked by an exploration.
            var delete = new BackendDataUpdateAction(ModelFactory.identifierOf(towns.getId()), false, p.categoryLabeler(), p.customCategoryStore(),
                    p.modelAccess(), p.savedExplorationStore(), deletion(p), () -> p.revisionTracker().getCurrentRevision(), p.serviceBundle());
            // Only CREATE_NEW_DATABASE_ID is passed, unlike savePath, and the DTO carries the old
            // id, which the stored path keeps.
            var save = new CustomCategorySaveAction(definition(p, path("Home towns", "where people live and whom they know", state, "1")
                    .setId(towns.getId())), p.categoryLabeler(), p.customCategoryStore(), p.definitionStore(), p.modelAccess(),
                    p.savedExplorationStore(), () -> p.revisionTracker().getCurrentRevision(), p.serviceBundle(), RollbackOption.CREATE_NEW_DATABASE_ID);
            // The returned lambda is the action server.run executes; its result is the save's.
            return () -> {
                delete.execute();
                return save.execute();
            };
        });
        var stored = paths();
        // Still one path, under the old id.
        assertEquals(List.of(towns.getId()), stored.stream().map(CustomCategoryDefinitionDTO::getId).toList());
        assertEquals("where people live and whom they know", stored.get(0).getDescription());
        // the branch that does not lead to the path's node is dropped
        assertEquals(List.of(EX + "livesIn"), stored.get(0).getState().getExpansions().stream().map(e -> e.getRelation().getId()).toList());
    }

    /**
     * A new path gets both a new id and a new database id.
     */
    static CustomCategoryDefinitionDTO savePath(String label, String description, TreeStateNodeDTO state, String nodeId) {
        return (CustomCategoryDefinitionDTO) changeData(RouteName.SAVE_CUSTOM_CATEGORY, p -> new CustomCategorySaveAction(definition(p,
                path(label, description, state, nodeId)), p.categoryLabeler(), p.customCategoryStore(), p.definitionStore(), p.modelAccess(),
                p.savedExplorationStore(), () -> p.revisionTracker().getCurrentRevision(), p.serviceBundle(), RollbackOption.CREATE_NEW_ID,
                RollbackOption.CREATE_NEW_DATABASE_ID));
    }

    /** A path as the frontend sends it (CategoryDtoMapper adds the language configuration) */
    static CustomCategoryDefinitionDTO path(String label, String description, TreeStateNodeDTO state, String nodeId) {
        // The data language list is empty.
        return new CustomCategoryDefinitionDTO().setLabel(label).setDescription(description).setNodeId(nodeId).setState(state)
                .setLanguageConfigurationDTO(new LanguageConfigurationDTO().setFrontendLang("en").setDataLanguage(List.of()));
    }

    static DataTransferObject deletePath(String id, boolean force) {
        // Deletes a path by id, with force deciding whether explorations that depend on it are
        // deleted too.
        return changeData(RouteName.DELETE_CUSTOM_CATEGORY, p -> new BackendDataUpdateAction(ModelFactory.identifierOf(id), force, p.categoryLabeler(),
                p.customCategoryStore(), p.modelAccess(), p.savedExplorationStore(), deletion(p), () -> p.revisionTracker().getCurrentRevision(), p.serviceBundle()));
    }

    /** DefaultActionFactory.toCategoryDefinition */
    static de.cybenix.semspect.server.core.model.CategoryDefinition definition(RequestContext p, CustomCategoryDefinitionDTO dto) {
        // Maps the DTO to a category definition with the service bundle's custom category mapper.
        return p.serviceBundle().createCustomCategoryMapper().toCustomCategory(dto);
    }

    /** ex:Person expanded along ex:knows to ex:Person */
    static TreeStateNodeDTO knows() {
        // Node "1" is the known person.
        var state = node("0", "Person");
        state.addExpansion("1", EX + "knows", EX + "Person", Direction.OUTGOING);
        return state;
    }

    @Test
    void foldersKeepUniqueSiblingLabelsAPathToTheRootAndTheirElementsUnlessMoved() throws Exception {
        // Trips is created under the root folder, and Paris under Trips.
        String trips = id(send("POST", "/tree/folders", "{\"label\":\"Trips\"}", 201));
        String paris = id(send("POST", "/tree/folders", "{\"label\":\"Paris\",\"parentId\":\"" + trips + "\"}", 201));
        var zoo = save("Zoo", null, livesIn(), trips);
        var alps = save("Alps", null, node("0", "City"), trips);
        // Saved into the root folder, as no folder id is given.
        var other = save("Elsewhere", null, node("0", "Person"), null);
        // A second Trips among the root's children is refused with 409.
        assertTrue(send("POST", "/tree/folders", "{\"label\":\"Trips\"}", 409).contains("already contains folder(s) labeled [Trips]"));
        // A parent that does not exist answers 410.
        send("POST", "/tree/folders", "{\"label\":\"X\",\"parentId\":\"SAVED_EXPLORATION_FOLDER::999\"}", 410);
        // The JSON tail listing both explorations of Trips, so the update below removes none.
        String elements = ",\"elements\":[\"" + alps.getId() + "\",\"" + zoo.getId() + "\"]}";
        // Moving Trips under its own child Paris would leave no path to the root, and is refused
        // with 423.
        assertTrue(send("POST", "/tree/folders/" + trips, "{\"label\":\"Trips\",\"parentId\":\"" + paris + "\"" + elements, 423)
                .contains("no_path_to_root_folder"));
        // An update listing fewer elements than the folder holds, here without Zoo, is refused
        // with 400.
        assertTrue(send("POST", "/tree/folders/" + trips, "{\"label\":\"Trips\",\"parentId\":\"FOLDER:ROOT\",\"elements\":[\""
                + alps.getId() + "\"]}", 400).contains("Can't remove elements"));
        // an exploration moves by being added to another folder
        send("POST", "/tree/folders/" + paris, "{\"label\":\"Paris\",\"parentId\":\"" + trips + "\",\"elements\":[\"" + other.getId() + "\"]}", 200);
        var stored = folders();
        assertEquals(List.of("Explorations", "Paris", "Trips"), labels(stored));
        // Sorted by label the folders are Explorations, Paris, Trips; the root is empty now, and
        // Trips keeps its stored order, Zoo then Alps.
        assertEquals(List.of(List.of(), List.of(other.getId()), List.of(zoo.getId(), alps.getId())), stored.stream().map(FolderDTO::getElements).toList());
        // listed, a folder's elements are sorted by label
        var listed = new ObjectMapper().readTree(send("GET", "/tree/folders", null, 200)).get("data").get(2).get("elements");
        // Listed, Alps comes before Zoo, though Zoo was added first.
        assertEquals(List.of(alps.getId(), zoo.getId()), List.of(listed.get(0).asText(), listed.get(1).asText()));
    }

    static String send(String method, String path, String json, int status) throws Exception {
        // A request against the running server's HTTP routes; json may be null for GET and DELETE.
        var response = server.send(method, path, json);
        // The body is the failure message, so a wrong status shows the server's answer.
        assertEquals(status, response.statusCode(), response.body());
        return response.body();
    }

    static String id(String body) throws Exception {
        // Returns the text at /data/id of the response body.
        return new ObjectMapper().readTree(body).at("/data/id").asText();
    }

    // helpers: the actions built as DefaultActionFactory builds them, minus its licence calls

    /** A route that changes the data version (paths, user data) */
    static DataTransferObject changeData(RouteName route, Function<RequestContext, Action<?>> action) {
        // Runs with INCREMENT_BACKEND_DATA_VERSION; the lambda is given an object whose request
        // context builds the action.
        return server.run(AccessMode.READ_WRITE, BackendDataVersionAction.INCREMENT_BACKEND_DATA_VERSION, route, u -> action.apply(u.getRequestContext()));
    }

    static SavedExplorationDTO save(String label, String description, TreeStateNodeDTO state, String folderId) {
        // The label, description and state form a new exploration without an id.
        return (SavedExplorationDTO) server.run(AccessMode.READ_WRITE, RouteName.SAVE_SAVED_EXPLORATION,
                p -> saving(p, new SavedExplorationDTO().setLabel(label).setDescription(description).setState(state), folderId));
    }

    static DataTransferObject update(SavedExplorationDTO exploration) {
        // The DTO is passed as built, so fields it leaves null are kept as stored.
        return server.run(AccessMode.READ_WRITE, RouteName.UPDATE_SAVED_EXPLORATION, p -> new UpdateSavedExplorationAction(exploration,
                p.savedExplorationStore(), p.getFolderService(), p.relationGraph(), p.definitionStore(), p.dossierViewService(), p.serviceBundle()));
    }

    static SavedExplorationSaveAction saving(RequestContext p, SavedExplorationDTO exploration, String folderId) {
        // A null folder id saves into the root folder; CREATE_NEW_ID gives the exploration a new
        // id.
        return new SavedExplorationSaveAction(exploration, folderId == null ? ModelFactory.ROOT_FOLDER : ModelFactory.identifierOf(folderId),
                p.savedExplorationStore(), p.getFolderService(), p.relationGraph(), p.definitionStore(), p.dossierViewService(),
                p.serviceBundle(), ActionOption.CREATE_NEW_ID);
    }

    static Function<Identifier, CategoryDeletionAction> deletion(RequestContext p) {
        // Each id gets a new action that deletes explorations along with it, over the store and
        // folder service of this request.
        return id -> new CategoryAndExplorationDeletionAction(id, p.savedExplorationStore(), p.getFolderService());
    }

    static TreeStateNodeDTO node(String id, String category) {
        // A tree node with a single category from the example namespace.
        return new TreeStateNodeDTO().setId(id).setCategoryIds(CategoryIdsDTO.createSingleton(EX + category));
    }

    /** ex:Person expanded along ex:livesIn to ex:City */
    static TreeStateNodeDTO livesIn() {
        var state = node("0", "Person");
        state.addExpansion("1", EX + "livesIn", EX + "City", Direction.OUTGOING);
        return state;
    }

    // read back from the data directory's files: new stores over them

    static List<SavedExplorationDTO> trees() {
        // Each call opens a new store over the explorations file in the user's scope.
        return fromFile(DefaultSavedExplorationStore.create(ContextRegistry.getInstance().getSemSpect().getSavedExplorationFileStore(), SCOPE));
    }

    static List<FolderDTO> folders() {
        // A new folder store over the folders file, in the same scope.
        return fromFile(FolderManager.create(ContextRegistry.getInstance().getSemSpect().getFolderFileStore(), SCOPE));
    }

    static List<CustomCategoryDefinitionDTO> paths() {
        // A new path store over the custom categories file, in the same scope.
        return fromFile(CustomCategoryStoreImpl.create(ContextRegistry.getInstance().getSemSpect().getCustomCategoryFileStore(), SCOPE));
    }

    static FolderDTO root() {
        // Fails if the file holds no root folder.
        return folders().stream().filter(f -> f.getId().equals(ModelFactory.ROOT_FOLDER.asString())).findFirst().orElseThrow();
    }

    static <T extends Element<?>> List<T> fromFile(AbstractEntryStore<T> store) {
        // Reload first, so the store reflects the file as written by the server.
        store.reload();
        try (var transaction = store.start(TransactionType.READ)) {
            // The entries are copied into a new list before the transaction commits, and the copy
            // is sorted by label.
            var all = new ArrayList<>(store.getAll());
            transaction.commit();
            // Labels compare case-sensitively with compareTo, e.g. "Acquaintances" before "Home
            // towns".
            all.sort((a, b) -> a.getLabel().compareTo(b.getLabel()));
            return all;
        }
    }

    static List<String> labels(List<? extends Element<?>> elements) {
        // String.valueOf turns a null label into the text "null".
        return elements.stream().map(Element::getLabel).map(String::valueOf).toList();
    }
}
