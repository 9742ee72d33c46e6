/*
 * Checks saved explorations, their folders, paths (custom categories whose objects get a label
 * written into the Neo4j graph), deletion of all user data, and reload. Each test opens its own
 * PeopleGraph in try-with-resources and clears user data at the start. Writes go through
 * people.write with a route and a BackendDataVersionAction: exploration and folder changes leave
 * the backend data version as it is, path changes and user-data deletion increment it, and reload
 * initializes it. savePath and marked work as a pair: the path's database id is the label its
 * objects carry, and marked lists the names of the nodes with that label. A path update is made of
 * a BackendDataUpdateAction followed by a CustomCategorySaveAction, both run in one write.
 */
package de.cybenix.semspect.server.core.action;

import static de.cybenix.semspect.server.core.request.BackendDataVersionAction.DO_NOT_UPDATE_BACKEND_DATA_VERSION;
import static de.cybenix.semspect.server.core.request.BackendDataVersionAction.INCREMENT_BACKEND_DATA_VERSION;
import static de.cybenix.semspect.server.core.request.BackendDataVersionAction.INITIALIZE_BACKEND_DATA_VERSION;
import static de.cybenix.semspect.server.neo4japp.context.PeopleGraph.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.cybenix.semspect.server.core.context.AccessMode;
import de.cybenix.semspect.server.core.context.ContextRegistry;
import de.cybenix.semspect.server.core.context.RequestContext;
import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.core.error.BackendNotOutOfSyncException;
import de.cybenix.semspect.server.core.error.BadRequestException;
import de.cybenix.semspect.server.core.error.ElementLookupException;
import de.cybenix.semspect.server.core.error.InvalidLicenseException;
import de.cybenix.semspect.server.core.error.LabelGoneException;
import de.cybenix.semspect.server.core.error.SemspectException;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryIdsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.LanguageConfigurationDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;
import de.cybenix.semspect.server.neo4japp.context.PeopleGraph;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Jobs 12 to 16 in the plug-in: saved explorations, folders, paths (labels written into the graph), user data, reload. */
class Neo4jSavedDataTest {

    /**
     * Node "0" is a Person, expanded along LIVES_IN to node "1", a City. savePath picks node "1",
     * so a path on this state marks cities.
     */
    static TreeStateNodeDTO livesIn() {
        var state = new TreeStateNodeDTO().setId("0").setCategoryIds(CategoryIdsDTO.createSingleton("Person"));
        state.addExpansion("1", "LIVES_IN", "City", Direction.OUTGOING);
        return state;
    }

    /**
     * A null folderId saves into ROOT_FOLDER. CREATE_NEW_ID gives the exploration a fresh id, and
     * the backend data version stays unchanged.
     */
    static SavedExplorationDTO save(PeopleGraph people, String label, String folderId) {
        return (SavedExplorationDTO) people.write(RouteName.SAVE_SAVED_EXPLORATION, DO_NOT_UPDATE_BACKEND_DATA_VERSION,
                p -> new SavedExplorationSaveAction(new SavedExplorationDTO().setLabel(label).setState(livesIn()),
                        folderId == null ? ModelFactory.ROOT_FOLDER : ModelFactory.identifierOf(folderId), p.savedExplorationStore(),
                        p.getFolderService(), p.relationGraph(), p.definitionStore(), p.dossierViewService(), p.serviceBundle(), ActionOption.CREATE_NEW_ID));
    }

    /**
     * Saves the state's node "1" as a path and increments the version. The returned DTO carries
     * both the path's id and its database id, the label its objects get.
     */
    static CustomCategoryDefinitionDTO savePath(PeopleGraph people, String label, TreeStateNodeDTO state) {
        return (CustomCategoryDefinitionDTO) people.write(RouteName.SAVE_CUSTOM_CATEGORY, INCREMENT_BACKEND_DATA_VERSION,
                p -> new CustomCategorySaveAction(p.serviceBundle().createCustomCategoryMapper().toCustomCategory(new CustomCategoryDefinitionDTO()
                        .setLabel(label).setDescription("cities where people live").setNodeId("1").setState(state)
                        .setLanguageConfigurationDTO(new LanguageConfigurationDTO().setFrontendLang("en").setDataLanguage(List.of()))),
                        p.categoryLabeler(), p.customCategoryStore(), p.definitionStore(), p.modelAccess(), p.savedExplorationStore(),
                        () -> p.revisionTracker().getCurrentRevision(), p.serviceBundle(), RollbackOption.CREATE_NEW_ID, RollbackOption.CREATE_NEW_DATABASE_ID));
    }

    /**
     * The label is passed as a query parameter and matched against labels(n), so it never becomes
     * part of the query text. Names come back sorted, ready for list comparison.
     */
    static List<Object> marked(PeopleGraph people, CustomCategoryDefinitionDTO path) {
        try (var tx = people.db.beginTx()) {
            return tx.execute("MATCH (n) WHERE $label IN labels(n) RETURN n.name AS name ORDER BY name",
                    java.util.Map.of("label", path.getDatabaseId())).stream().map(row -> row.get("name")).toList();
        }
    }

    @Test
    void aPathWithAFilterMarksOnlyTheObjectsItReaches() throws Exception {
        // The earlier deletion clears paths left from previous runs, so only this test's labels
        // are counted.
        try (var people = new PeopleGraph()) {
            deleteUserData(people);
            var older = livesIn().setFilter(java.util.Set.of(Neo4jNodeJobsTest.filter("age", "number", "gt", "30")));
            // Ada and Bob are over 30 and both live in Berlin; Eve is filtered out, so Paris is
            // not marked.
            assertEquals(List.of("Berlin"), marked(people, savePath(people, "Towns of the older", older)));
            var younger = livesIn().setFilter(java.util.Set.of(Neo4jNodeJobsTest.filter("name", "string", "eq", "Eve")));
            // A name filter keeps only Eve, so only Paris is marked.
            assertEquals(List.of("Paris"), marked(people, savePath(people, "Town of Eve", younger)));
            // a label the graph cannot take is refused as a bad request
            assertThrows(BadRequestException.class, () -> savePath(people, "Eve's town", livesIn()));
            // Clearing at the end keeps these labels out of the next test.
            deleteUserData(people);
        }
    }

    @Test
    void aRefusedPathUpdateLeavesThePathsObjectsMarked() throws Exception {
        try (var people = new PeopleGraph()) {
            deleteUserData(people);
            // With no filter, this path marks both Berlin and Paris.
            var path = savePath(people, "Home towns", livesIn());
            // the update takes the old path's label off its objects, then its new state, naming an unknown category, is refused:
            // the whole update is rolled back, so the path's objects keep its label
            var nowhere = new TreeStateNodeDTO().setId("0").setCategoryIds(CategoryIdsDTO.createSingleton("Person"));
            // "Village" is not a category in the data, which makes the later save throw.
            nowhere.addExpansion("1", "LIVES_IN", "Village", Direction.OUTGOING);
            // The write's lambda returns an action lambda, so the delete and the save both run
            // within the one action that write executes.
            assertThrows(ElementLookupException.class, () -> people.write(RouteName.UPDATE_CUSTOM_CATEGORY, INCREMENT_BACKEND_DATA_VERSION, p -> {
                // false is passed here, as in the successful update below; deleting a path
                // outright passes true.
                var delete = new BackendDataUpdateAction(ModelFactory.identifierOf(path.getId()), false, p.categoryLabeler(), p.customCategoryStore(),
                        p.modelAccess(), p.savedExplorationStore(), id -> new CategoryAndExplorationDeletionAction(id, p.savedExplorationStore(),
                        p.getFolderService()), () -> p.revisionTracker().getCurrentRevision(), p.serviceBundle());
                return () -> {
                    delete.execute();
                    // With the id set, only a new database id is requested, as in the successful
                    // update below.
                    return new CustomCategorySaveAction(p.serviceBundle().createCustomCategoryMapper().toCustomCategory(new CustomCategoryDefinitionDTO()
                            .setId(path.getId()).setLabel("Villages").setNodeId("1").setState(nowhere)
                            .setLanguageConfigurationDTO(new LanguageConfigurationDTO().setFrontendLang("en").setDataLanguage(List.of()))),
                            p.categoryLabeler(), p.customCategoryStore(), p.definitionStore(), p.modelAccess(), p.savedExplorationStore(),
                            () -> p.revisionTracker().getCurrentRevision(), p.serviceBundle(), RollbackOption.CREATE_NEW_DATABASE_ID).execute();
                };
            }));
            // The labels are read under the old database id and are still there after the failed
            // update.
            assertEquals(List.of("Berlin", "Paris"), marked(people, path));
            deleteUserData(people);
        }
    }

    static void deleteUserData(PeopleGraph people) {
        // Increments the version and removes explorations, folders and paths, including the path
        // labels on graph objects.
        people.write(RouteName.DELETE_USER_DATA, INCREMENT_BACKEND_DATA_VERSION, p -> new DeleteAllUserDataAction(p.savedExplorationStore(),
                p.getFolderService(), p.customCategoryStore(), p.modelAccess(), p.categoryLabeler()));
    }

    static void reload(PeopleGraph people, boolean clear) {
        // READ_WRITE access with an initialized version. The clear flag goes unchanged to
        // ReloadActionImpl.
        people.run(AccessMode.READ_WRITE, INITIALIZE_BACKEND_DATA_VERSION, RouteName.RELOAD, u -> new ReloadActionImpl(clear, u));
    }

    /**
     * Casts the result to DataTransferObject, walks it as a JSON array, and returns the sorted
     * labels so the asserts ignore list order.
     */
    static List<String> labels(Object list) throws Exception {
        List<String> labels = new ArrayList<>();
        json((de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject) list).forEach(e -> labels.add(e.get("label").asText()));
        return labels.stream().sorted().toList();
    }

    @Test
    void explorationsFoldersPathsAndUserDataAreKeptAndDeleted() throws Exception {
        try (var people = new PeopleGraph()) {
            // the data directory is shared by test classes and runs, and the host's store id stays the same
            deleteUserData(people);
            // Trips is created under the root folder with no elements, and the version stays
            // unchanged.
            var trips = (FolderDTO) people.write(RouteName.CREATE_SAVED_EXPLORATIONS_FOLDER, DO_NOT_UPDATE_BACKEND_DATA_VERSION,
                    p -> new CreateFolderActionImpl(p.savedExplorationStore(), p.getFolderService(), new FolderDTO().setLabel("Trips")
                            .setParentId(ModelFactory.ROOT_FOLDER.asString()).setElements(new ArrayList<>())));
            // People by city goes into Trips and Homes goes into the root folder. Both still show
            // up in the one flat list below.
            var byCity = save(people, "People by city", trips.getId());
            save(people, "Homes", null);
            assertEquals(List.of("Homes", "People by city"), labels(people.read(RouteName.GET_SAVED_EXPLORATIONS,
                    p -> new SavedExplorationListAction(p.savedExplorationStore()))));
            var folders = json(people.read(RouteName.GET_SAVED_EXPLORATIONS_FOLDERS, p -> new ListFoldersActionImpl(p.getFolderService(), p.savedExplorationStore())));
            // Entry 1 is Trips, and its only element is the id of People by city.
            assertEquals("Trips [\"" + byCity.getId() + "\"]", folders.at("/1/label").asText() + " " + folders.at("/1/elements"));
            // a rename through the procedure (its folder routes have no licence check): parent and elements left out keep the
            // folder's place and explorations
            try (var tx = people.db.beginTx()) {
                // The procedure is called directly. Its row has a status and a body, and the body
                // keeps the old parent and element.
                var renamed = tx.execute("CALL semspect.updateTreeFolders($id, 'Journeys')", java.util.Map.of("id", trips.getId())).next();
                assertEquals("200 {data={elements=[" + byCity.getId() + "], id=" + trips.getId() + ", label=Journeys, parentId="
                        + trips.getParentId() + "}}", renamed.get("status") + " " + renamed.get("body"));
            }
            // Deleting the exploration by id leaves only Homes in the list.
            people.write(RouteName.DELETE_SAVED_EXPLORATION, DO_NOT_UPDATE_BACKEND_DATA_VERSION, p -> new CategoryAndExplorationDeletionAction(
                    ModelFactory.identifierOf(byCity.getId()), p.savedExplorationStore(), p.getFolderService()));
            assertEquals(List.of("Homes"), labels(people.read(RouteName.GET_SAVED_EXPLORATIONS, p -> new SavedExplorationListAction(p.savedExplorationStore()))));
            // An id that was never saved is rejected with a SemspectException.
            assertThrows(SemspectException.class, () -> people.write(RouteName.UPDATE_SAVED_EXPLORATION, DO_NOT_UPDATE_BACKEND_DATA_VERSION,
                    p -> new UpdateSavedExplorationAction(new SavedExplorationDTO().setId("SAVED_EXPLORATION::99").setLabel("x"), p.savedExplorationStore(),
                            p.getFolderService(), p.relationGraph(), p.definitionStore(), p.dossierViewService(), p.serviceBundle())));

            // This path has no filter, so Berlin and Paris both get its label.
            var path = savePath(people, "Home towns", livesIn());
            // the path's objects carry its label in the graph, and it is a category below City
            try (var tx = people.db.beginTx()) {
                assertEquals(List.of("Berlin", "Paris"), tx.execute("MATCH (n) WHERE $label IN labels(n) RETURN n.name AS name ORDER BY name",
                        java.util.Map.of("label", path.getDatabaseId())).stream().map(row -> row.get("name")).toList());
            }
            // Takes the first category of the first tree. An objectCount of 2 comes from Berlin
            // and Paris, and custom is true.
            var custom = json(people.read(RouteName.GET_CATEGORIES, p -> new CategoryForestActionImpl(p.categoryLabeler(), p.serviceBundle())))
                    .at("/0/categories/0");
            assertEquals("Home towns 2 true", custom.get("label").asText() + " " + custom.get("objectCount") + " " + custom.get("custom"));

            // a rename as the procedure builds it (id, label, description): the stored state is kept, and its objects
            // carry the path's new database id
            var renamed = (CustomCategoryDefinitionDTO) people.write(RouteName.UPDATE_CUSTOM_CATEGORY, INCREMENT_BACKEND_DATA_VERSION,
                    p -> new CustomCategoryUpdateAction(p.serviceBundle().createCustomCategoryMapper().toCustomCategory(
                            new CustomCategoryDefinitionDTO().setId(path.getId()).setLabel("Towns").setDescription("where they live")), p.categoryLabeler(),
                            p.customCategoryStore(), p.savedExplorationStore(), p.modelAccess(), () -> p.revisionTracker().getCurrentRevision(), p.serviceBundle()));
            // The update DTO carried no state or node id, yet the result still holds the LIVES_IN
            // expansion. Its new database id marks Berlin and Paris.
            assertEquals("Towns LIVES_IN [Berlin, Paris]", renamed.getLabel() + " " + renamed.getState().getExpansions().iterator().next()
                    .getRelation().getId() + " " + marked(people, renamed));

            // an updated path keeps its id; its new state marks the people someone knows instead
            var knows = new TreeStateNodeDTO().setId("0").setCategoryIds(CategoryIdsDTO.createSingleton("Person"));
            // Ada knows Bob and Bob knows Eve, so node "1" of this state holds Bob and Eve.
            knows.addExpansion("1", "KNOWS", "Person", Direction.OUTGOING);
            // The delete runs first, removing the old label, and the save then writes the new one.
            // Both happen inside one write call.
            var updated = (CustomCategoryDefinitionDTO) people.write(RouteName.UPDATE_CUSTOM_CATEGORY, INCREMENT_BACKEND_DATA_VERSION, p -> {
                var delete = new BackendDataUpdateAction(ModelFactory.identifierOf(path.getId()), false, p.categoryLabeler(), p.customCategoryStore(),
                        p.modelAccess(), p.savedExplorationStore(), id -> new CategoryAndExplorationDeletionAction(id, p.savedExplorationStore(),
                        p.getFolderService()), () -> p.revisionTracker().getCurrentRevision(), p.serviceBundle());
                // With the id set and only CREATE_NEW_DATABASE_ID, the path keeps its id and gets
                // a new label in the graph.
                var save = new CustomCategorySaveAction(p.serviceBundle().createCustomCategoryMapper().toCustomCategory(new CustomCategoryDefinitionDTO()
                        .setId(path.getId()).setLabel("Acquaintances").setDescription("people someone knows").setNodeId("1").setState(knows)
                        .setLanguageConfigurationDTO(new LanguageConfigurationDTO().setFrontendLang("en").setDataLanguage(List.of()))),
                        p.categoryLabeler(), p.customCategoryStore(), p.definitionStore(), p.modelAccess(), p.savedExplorationStore(),
                        () -> p.revisionTracker().getCurrentRevision(), p.serviceBundle(), RollbackOption.CREATE_NEW_DATABASE_ID);
                return () -> {
                    delete.execute();
                    return save.execute();
                };
            });
            assertEquals(path.getId(), updated.getId());
            try (var tx = people.db.beginTx()) {
                // The new label is on Bob and Eve, the two people someone knows.
                assertEquals(List.of("Bob", "Eve"), tx.execute("MATCH (n) WHERE $label IN labels(n) RETURN n.name AS name ORDER BY name",
                        java.util.Map.of("label", updated.getDatabaseId())).stream().map(row -> row.get("name")).toList());
                // No node carries the path's first database id any more.
                assertEquals(0L, tx.execute("MATCH (n) WHERE $label IN labels(n) RETURN count(n) AS c",
                        java.util.Map.of("label", path.getDatabaseId())).next().get("c"));
            }

            // Deleting all user data empties both lists and strips path labels from the graph.
            people.write(RouteName.DELETE_USER_DATA, INCREMENT_BACKEND_DATA_VERSION, p -> new DeleteAllUserDataAction(p.savedExplorationStore(),
                    p.getFolderService(), p.customCategoryStore(), p.modelAccess(), p.categoryLabeler()));
            assertEquals(List.of(), labels(people.read(RouteName.GET_SAVED_EXPLORATIONS, p -> new SavedExplorationListAction(p.savedExplorationStore()))));
            assertEquals(List.of(), labels(people.read(RouteName.GET_CUSTOM_CATEGORIES, p -> new CustomCategoryListActionImpl(p.customCategoryStore()))));
            try (var tx = people.db.beginTx()) {
                // Both City nodes are left with City as their only label.
                assertEquals(List.of(List.of("City"), List.of("City")), tx.execute("MATCH (n:City) RETURN labels(n) AS l").stream().map(row -> row.get("l")).toList());
            }
            // The path is already gone, so deleting it again raises LabelGoneException.
            assertThrows(LabelGoneException.class, () -> people.write(RouteName.DELETE_CUSTOM_CATEGORY, INCREMENT_BACKEND_DATA_VERSION,
                    p -> new BackendDataUpdateAction(ModelFactory.identifierOf(path.getId()), true, p.categoryLabeler(), p.customCategoryStore(),
                            p.modelAccess(), p.savedExplorationStore(), id -> new CategoryAndExplorationDeletionAction(id, p.savedExplorationStore(),
                            p.getFolderService()), () -> p.revisionTracker().getCurrentRevision(), p.serviceBundle())));
            // reload: unchanged data is refused; a cleared reload drops the user's context, and starting it again meets the licence check
            assertThrows(BackendNotOutOfSyncException.class, () -> reload(people, false));
            assertThrows(InvalidLicenseException.class, () -> reload(people, true));
            // After the cleared reload, the registry holds no contexts.
            assertTrue(ContextRegistry.getInstance().getContexts().isEmpty());
        }
    }
}
