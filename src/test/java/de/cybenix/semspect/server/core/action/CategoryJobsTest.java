/*
 * Starts one PeopleServer over the people example for the whole class. Each test runs actions
 * built as DefaultActionFactory builds them through the server's transactional run method, and
 * each result becomes a Jackson tree for comparison. The tests cover the category forest, starting
 * with a category together with its histograms and expansion options, object counts and their
 * error mapping, and the init, version and info answers, partly over HTTP. They also cover root
 * filtering in a standalone category store and caption lookup. The expected numbers come from the
 * data: five objects, namely three persons (one a student) and two cities.
 */
package de.cybenix.semspect.server.core.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.cybenix.semspect.server.backend.rdf.DatabaseRegistry;
import de.cybenix.semspect.server.backend.rdf.context.PeopleServer;
import de.cybenix.semspect.server.core.context.AccessMode;
import de.cybenix.semspect.server.core.context.RequestContext;
import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.core.error.BadRequestException;
import de.cybenix.semspect.server.core.error.ElementLookupException;
import de.cybenix.semspect.server.core.expansion.FilterFactory;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.registry.KeyMapper;
import de.cybenix.semspect.server.core.service.exploration.category.CategoryLabelerFactory;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.graph.NodeFactory;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 5, 6 and 8 over the people data, behind the licence check: actions built as DefaultActionFactory builds them. */
class CategoryJobsTest {
    /**
     * Prefix of every IRI in the example data.
     */
    static final String EX = "http://example.org/";
    /**
     * Static, so one server with its built index serves every test; start creates it once and stop
     * closes it.
     */
    static PeopleServer server;

    @BeforeAll
    static void start() throws Exception {
        // A new temporary directory, so the generated indices start empty.
        server = new PeopleServer(Files.createTempDirectory("category-jobs"));
    }

    @AfterAll
    static void stop() {
        // Closing also removes the no-licence server context that PeopleServer opened.
        server.close();
    }

    static JsonNode run(RouteName route, Function<RequestContext, Action<?>> action) {
        // Every action here runs in READ mode; valueToTree lets the assertions address fields by
        // their JSON names.
        return new ObjectMapper().valueToTree(server.run(AccessMode.READ, route, action));
    }

    /** DefaultActionFactory.categoryNode: the concept the model binds to the id (a path's id gives the path) */
    static FilteredNode categoryNode(RequestContext p, String id) {
        // The node's identifier is always the fixed gen_id; only the concept depends on the id.
        return NodeFactory.createNode(ModelFactory.identifierOf("gen_id"), p.categoryLabeler().conceptFor(id));
    }

    /** DefaultActionFactory.createStartWithCategoryAction, with its expansionOptions and histograms */
    static NodeLoadAction startWith(RequestContext p, String id, long maxObjects) {
        // maxObjects caps how many objects the start node lists; the two lambdas build the
        // expansion options and histograms for the node the action creates.
        return new NodeLoadAction(p.dossierRenderer(), p.labeler(), p.categoryLabeler().conceptFor(id), maxObjects, p.executor(),
                p.categoryLabeler(), n -> new ExpansionOptionsActionImpl(n, p.modelQuery(), p.serviceBundle()),
                n -> new HistogramsActionImpl(n, p.modelQuery(), p.serviceBundle()), p.serviceBundle());
    }

    /**
     * Collects the text of one field from each element of a JSON array, in array order.
     */
    static List<String> values(JsonNode nodes, String field) {
        List<String> values = new ArrayList<>();
        // With a null field each element's own text is taken, as needed for arrays of plain
        // strings such as categoryIds.
        nodes.forEach(n -> values.add((field == null ? n : n.get(field)).asText()));
        return values;
    }

    @Test
    void categoriesTheirStartNodeExpansionOptionsHistogramsAndCount() {
        JsonNode forest = run(RouteName.GET_CATEGORIES, p -> new CategoryForestActionImpl(p.categoryLabeler(), p.serviceBundle()));
        // the empty "no category" is left out; Student stands below Person
        assertEquals(List.of(EX + "City", EX + "Person"), values(forest, "id"));
        // asText turns the numeric counts into strings, hence the quoted values.
        assertEquals(List.of("2", "3"), values(forest, "objectCount"));
        // Student is reached through the categories of Person, the second forest entry.
        JsonNode student = forest.get(1).get("categories").get(0);
        assertEquals(EX + "Student", student.get("id").asText());
        assertEquals(1, student.get("objectCount").asInt());

        JsonNode node = run(RouteName.START_WITH_CATEGORY, p -> startWith(p, EX + "Person", 1000));
        // Person has three objects, well under the cap of 1000, so all three are listed.
        assertEquals(3, node.get("objectCount").asInt());
        assertEquals(List.of(EX + "alice", EX + "bob", EX + "carol"), values(node.get("objects"), "id"));
        assertEquals(List.of("Alice", "Bob", "Carol"), values(node.get("objects"), "label"));
        // alice is the student, so her categoryIds hold both Person and Student.
        assertEquals(List.of(EX + "Person", EX + "Student"), values(node.get("objects").get(0).get("categoryIds"), null));
        // the start node carries the histograms and expansion options the category routes answer
        assertEquals(run(RouteName.GET_CATEGORY_HISTOGRAM, p -> new HistogramsActionImpl(categoryNode(p, EX + "Person"),
                p.modelQuery(), p.serviceBundle())), node.get("histograms"));
        assertEquals(run(RouteName.GET_CATEGORY_EXPANSION_OPTIONS, p -> new ExpansionOptionsActionImpl(categoryNode(p, EX + "Person"),
                p.modelQuery(), p.serviceBundle())), node.get("expansionOptions"));

        // counted once: Student's object is one of Person's three
        JsonNode person = node.get("histograms").get(0).get("items").get(0);
        assertEquals(List.of(EX + "Person", "3"), List.of(person.get("id").asText(), person.get("objectCount").asText()));
        assertEquals(List.of(EX + "Student", "1"), List.of(person.get("subItems").get(0).get("id").asText(),
                person.get("subItems").get(0).get("objectCount").asText()));

        // Persons reach two cities by livesIn, and know two persons and are known by two
        JsonNode options = node.get("expansionOptions").get("categories");
        assertEquals(List.of(EX + "City", EX + "Person"), values(options, "id"));
        JsonNode livesIn = options.get(0).get("relations").get(0);
        // With no label in the data, the label falls back to the shortened IRI ex:livesIn.
        assertEquals(List.of(EX + "livesIn", "ex:livesIn", "OUTGOING", "2"), List.of(livesIn.get("id").asText(),
                livesIn.get("label").asText(), livesIn.get("direction").asText(), livesIn.get("objectCount").asText()));
        JsonNode knows = options.get(1).get("relations").get(0);
        // knows links persons to persons, so it is BIDIRECTIONAL, with an outgoing and an incoming
        // sub-relation of two objects each.
        assertEquals(List.of(EX + "knows", "BIDIRECTIONAL"), List.of(knows.get("id").asText(), knows.get("direction").asText()));
        assertEquals(List.of("OUTGOING", "INCOMING"), values(knows.get("relations"), "direction"));
        assertEquals(List.of("2", "2"), values(knows.get("relations"), "objectCount"));

        assertEquals(3, run(RouteName.GET_CATEGORY_OBJECT_COUNT, p -> new ObjectCountFetchAction(categoryNode(p, EX + "Person"),
                p.modelQuery())).get("objectCount").asInt());
        // Nobody is not a category of the data, so the count action fails with
        // ElementLookupException.
        var unknown = assertThrows(ElementLookupException.class, () -> run(RouteName.GET_CATEGORY_OBJECT_COUNT,
                p -> new ObjectCountFetchAction(categoryNode(p, EX + "Nobody"), p.modelQuery())));
        // the request executor answers it as a bad request
        var mapped = DefaultExceptionMapper.createDefault().toActionException(unknown).orElseThrow();
        // The default mapper turns that lookup failure into a BadRequestException carrying HTTP
        // code 400.
        assertEquals(List.of(BadRequestException.class, 400), List.of(mapped.getClass(), mapped.getHttpCode()));
    }

    @Test
    void aCategoryLargerThanMaxObjectsStartsWithoutItsObjectsOneAsLargeWithThem() {
        // Person's 3 objects exceed the cap of 2, so the count is kept but the object list is
        // empty; City's 2 objects equal the cap and are all listed.
        JsonNode node = run(RouteName.START_WITH_CATEGORY, p -> startWith(p, EX + "Person", 2));
        assertEquals(3, node.get("objectCount").asInt());
        assertEquals(0, node.get("objects").size());
        assertEquals(2, run(RouteName.START_WITH_CATEGORY, p -> startWith(p, EX + "City", 2)).get("objects").size());
    }

    @Test
    void jobs5And6InitInfoAndVersion() throws Exception {
        // DefaultActionFactory.createInitAction; the init route is not licensed and answers the same over HTTP
        JsonNode init = run(RouteName.INIT, p -> () -> new InitAnswerDTO()
                .setBackendDataVersion(p.revisionTracker().getCurrentRevision().asString()));
        // A freshly built store stands at revision 0.
        assertEquals("0", init.get("backendDataVersion").asText());
        // Goes through the real HTTP stack in the client's cookie session; its body must equal the
        // tree of the directly run action.
        var http = server.send("GET", "/init", null);
        assertEquals(200, http.statusCode());
        assertEquals(init, new ObjectMapper().readTree(http.body()));

        JsonNode version = run(RouteName.GET_BACKEND_VERSION, p -> new BackendVersionActionImpl(p.versionProvider()));
        JsonNode info = run(RouteName.GET_INFO, p -> new InfoActionImpl(p.categoryLabeler(), p.relationGraph(), p.messageLookup(),
                p.dossierRenderer(), p.versionProvider(), p.revisionTracker(), p.serviceBundle()));
        assertEquals(version.get("backendVersion"), info.get("backendVersion"));
        assertEquals("DEVELOPMENT", version.get("backendVersion").asText());
        JsonNode summary = info.get("dataSummary");
        // five objects; City, Person, Student and the (empty) no-category; knows, livesIn and any relation
        assertEquals(List.of("5", "4", "3"), List.of(summary.get("numberOfObjects").asText(),
                summary.get("numberOfCategories").asText(), summary.get("numberOfRelations").asText()));
        JsonNode categories = summary.get("histograms").get(0).get("items");
        // After the three classes comes the no-category entry, under the id semspect::inNoCategory
        // and with a count of 0.
        assertEquals(List.of(EX + "City", EX + "Person", EX + "Student", "semspect::inNoCategory"), values(categories, "id"));
        assertEquals(List.of("2", "3", "1", "0"), values(categories, "objectCount"));
        assertEquals(List.of("ex:City", "ex:Person", "ex:Student", "No category"), values(categories, "label"));
        JsonNode relations = summary.get("histograms").get(1).get("items");
        assertEquals(List.of("Any relation", "ex:knows", "ex:livesIn"), values(relations, "label"));
        // Any relation counts 5, which here equals 2 for knows plus 3 for livesIn.
        assertEquals(List.of("5", "2", "3"), values(relations, "objectCount"));
        assertEquals("0", info.get("store").get("backendDataVersion").asText());

        // LicensedInfoAction adds the licence data: without a licence the route answers the program's licence error
        var licensed = server.send("POST", "/info", "{}");
        assertEquals(403, licensed.statusCode());
        assertEquals("license_invalid", new ObjectMapper().readTree(licensed.body()).get("errors").get("error").asText());
    }

    @Test
    void theForestLeavesOutExcludedCategoriesAndShowsTheChildrenOfHiddenOnes() {
        // A category store built apart from the server, so the test sets its hierarchy by hand.
        var store = CategoryLabelerFactory.create(null, Keyword.EMPTY, KeyMapper.IDENTITY);
        Concept thing = ModelFactory.conceptOf("Thing"), agent = ModelFactory.conceptOf("Agent"),
                person = ModelFactory.conceptOf("Person"), place = ModelFactory.conceptOf("Place");
        List.of(thing, agent, person, place).forEach(store::register);
        store.addSubsumption(agent, thing);
        store.addSubsumption(person, agent);
        // Agent below Thing and Person below Agent leave Thing and Place as the roots.
        assertEquals(Set.of(thing, place), store.rootCategories());
        assertEquals(Set.of(thing, place), store.findCategories(FilterFactory.forRoot(store)));
        // hidden (abstract) categories give way to their children, through every hidden level
        store.setAbstract(thing, true);
        store.setAbstract(agent, true);
        // With Thing and Agent both abstract, the filter descends two levels to Person; Place is
        // untouched.
        assertEquals(Set.of(person, place), store.findCategories(FilterFactory.forRoot(store)));
        // an excluded (distributive) category goes with everything below it
        store.setDistributive(thing, true);
        assertEquals(Set.of(place), store.findCategories(FilterFactory.forRoot(store)));
        // rootCategories ignores the abstract and distributive flags; only the root filter applies
        // them.
        assertEquals(Set.of(thing, place), store.rootCategories());
    }

    @Test
    void aCaptionIsTheFirstCaptionValueOrTheShortenedIri() {
        var registry = server.context.getBean(DatabaseRegistry.class);
        // The default database is the people database the server built at start.
        var database = registry.getDatabase(registry.getDefaultDatabase().orElseThrow());
        // the class and object labels of Person, alice carry no language tag
        assertEquals(List.of("Person", "Alice", "ex:knows"), List.of(database.getCaption(EX + "Person", null),
                database.getCaption(EX + "alice", "en"), database.getCaption(EX + "knows", null)));
        // ex:City is labelled in English and German: the request's language chooses, the configured English else
        assertEquals(List.of("City", "Stadt", "City"), List.of(database.getCaption(EX + "City", null),
                database.getCaption(EX + "City", "de"), database.getCaption(EX + "City", "it")));
    }
}
