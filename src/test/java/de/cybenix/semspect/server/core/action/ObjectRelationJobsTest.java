/*
 * Runs jobs on a people data set through a PeopleServer: an object's dossier, its expansion
 * options, an expansion along a relation, and a relation's connections as a paged table, a CSV
 * export and a query. Each job is an action built in a lambda from the request context that
 * server.run passes in, and is run under a read access mode and a route name. One server is
 * started over a JUnit temporary directory before the tests and closed after them. The query is
 * also run with Jena against an RDFS inference model of examples/people.ttl, so the connections it
 * finds can be compared with the table's rows.
 */
package de.cybenix.semspect.server.core.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.cybenix.semspect.server.backend.rdf.context.PeopleServer;
import de.cybenix.semspect.server.core.context.AccessMode;
import de.cybenix.semspect.server.core.context.RequestContext;
import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.IdCollection;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.error.BadRequestException;
import de.cybenix.semspect.server.core.model.datatransferobject.CSVDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryIdsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ExpansionOptionsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.QueryDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.AbstractConnectionDetailsCellDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.ConnectionDetailsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.SingleColumnFilterDTO;
import de.cybenix.semspect.server.core.model.dossier.query.DossierEntry;
import de.cybenix.semspect.server.core.model.datatransferobject.NodeDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.object.SemspectObjectDossierDTO;
import de.cybenix.semspect.server.core.model.fetch.FetchStrategy;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.graph.FilteredNodeImpl;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.selection.Selections;
import de.cybenix.semspect.store.report.errors.IndividualInitException;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.riot.RDFDataMgr;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 10 and 11 over the people data, behind the licence check: actions built as DefaultActionFactory builds them. */
class ObjectRelationJobsTest {

    /**
     * Namespace of the example data; ids and relation IRIs are built by appending a local name,
     * e.g. EX + "alice".
     */
    static final String EX = "http://example.org/";

    /**
     * Static, so JUnit creates one directory for the whole class, and it exists before start
     * builds the server over it.
     */
    @TempDir
    static Path dir;
    /**
     * Shared by every test and helper; set once in start and closed in stop.
     */
    static PeopleServer server;

    @BeforeAll
    static void start() throws Exception {
        server = new PeopleServer(dir);
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    // createObjectDossierAction
    static SemspectObjectDossierDTO dossier(String id) {
        // server.run returns a data transfer object, so the result is cast to the dossier type;
        // the selection parser is given an empty list, so no selection narrows the dossier.
        return (SemspectObjectDossierDTO) server.run(AccessMode.READ, RouteName.GET_OBJECT_DOSSIER, p -> new ObjectDossierFetchAction(
                ModelFactory.identifierOf(EX + id), p.serviceBundle().createSelectionParser().parse(List.of()), p.dossierRenderer(),
                p.dossierFieldService(), p.localizedMessages(), p.viewFactory(), p.serviceBundle()));
    }

    // DefaultActionFactory.expansionOptions
    static ExpansionOptionsActionImpl options(RequestContext p, FilteredNode node) {
        // Used for the expansion options route and also handed to ExpansionAction as its factory
        // for options on new nodes.
        return new ExpansionOptionsActionImpl(node, p.modelQuery(), p.serviceBundle());
    }

    @Test
    void anObjectShowsItsDossierItsExpansionOptionsAndExpandsAlongARelation() {
        var alice = dossier("alice");
        assertEquals("Alice", alice.getLabel());
        // Fields are keyed by String.valueOf of their id, so a field whose id is null lands under
        // the key "null".
        Map<String, String> fields = new TreeMap<>();
        alice.getDossier().forEach(s -> s.getFields().forEach(f -> fields.put(String.valueOf(f.getId()), f.getValues().toString())));
        // The values list prints in brackets, so one value of 23 gives "[23]"; the whole map is
        // the failure message.
        assertEquals("[23]", fields.get(EX + "age"), fields.toString());
        assertEquals("[Alice]", fields.get("http://www.w3.org/2000/01/rdf-schema#label"), fields.toString());
        // The field without an id lists the types; the pattern needs Person to appear before
        // Student in its printed values.
        assertTrue(fields.get("null").matches(".*Person.*Student.*"), fields.toString());
        // An id with no object behind it fails while the dossier action is built or run, not with
        // an empty dossier.
        assertThrows(IndividualInitException.class, () -> dossier("nobody"));

        // createObjectExpansionOptionsAction over objectNode(objectId)
        var options = (ExpansionOptionsDTO) server.run(AccessMode.READ, RouteName.GET_OBJECT_EXPANSION_OPTIONS, p -> options(p,
                new FilteredNodeImpl(ModelFactory.identifierOf("gen_id"), Selections.empty(),
                        new FetchStrategy(IdCollection.of(ModelFactory.identifierOf(EX + "alice"))), PropertyFilter.EMPTY, Collections.emptySet(), true)));
        // Keyed by category id; merge concatenates the strings if a category had several
        // relations, so the expected map implies exactly one relation per category.
        Map<String, String> relations = new TreeMap<>();
        options.getCategories().forEach(c -> c.getRelations().forEach(r -> relations.merge(c.getId(),
                r.getLabel() + " " + r.getDirection() + " " + r.getObjectCount(), String::concat)));
        // Alice has one outgoing livesIn to a City, and knows counts as bidirectional within
        // Person.
        assertEquals(Map.of(EX + "City", "ex:livesIn OUTGOING 1", EX + "Person", "ex:knows BIDIRECTIONAL 1"), relations);

        // createExpandObjectAction: alice along livesIn, outgoing, to City
        var expanded = (NodeDTO) server.run(AccessMode.READ, RouteName.EXPAND_OBJECT, p -> new RelatedNodesAction(
                ModelFactory.identifierOf(EX + "alice"), ModelFactory.topConceptOf(EX + "livesIn"), Direction.OUTGOING,
                ModelFactory.conceptOf(EX + "City"), 1000, p.dossierRenderer(), p.localizedMessages(),
                (node, max) -> new ExpansionAction(node, node, max, p.modelQuery(), p.labeler(), p.executor(), p.viewFactory(),
                        n -> options(p, n), n -> new HistogramsActionImpl(n, p.modelQuery(), p.serviceBundle()), p.serviceBundle())));
        // The expansion is limited to 1000 objects; Alice lives in Berlin only.
        assertEquals(List.of("Berlin"), expanded.getObjects().stream().map(o -> o.getLabel()).toList());
        // The new node remembers the object it was expanded from.
        assertEquals(List.of(EX + "alice"), expanded.getPredecessorIds());
    }

    // the client's tree: Person (node 1) expanded along a relation to a category (node 2)
    static TreeStateNodeDTO person(String relation, String category) {
        // The client's root node has id "1"; the expansion adds the target node "2", which the
        // table helpers then ask for.
        var person = new TreeStateNodeDTO().setId("1").setCategoryIds(CategoryIdsDTO.createSingleton(EX + "Person"));
        person.addExpansion("2", EX + relation, EX + category, Direction.OUTGOING);
        return person;
    }

    // DefaultActionFactory.connectionSource
    static ResultSupplier connectionSource(RequestContext p, DossierEntry dossier) {
        // Builds the supplier that turns a dossier entry into connection rows; the route name is
        // passed along from the request context.
        return new ResultSupplierImpl(dossier, p.definitionStore(), p.dossierViewService(), p.connectionLookup(),
                p.dossierRenderer(), p.viewFactory(), p.dossierPropertyStore(), p.routeName());
    }

    // createConnectionDetailsAction: count, then each row's source label, target label and relation
    static List<String> table(TreeStateNodeDTO state, String node, String sort, String order, long offset, long limit, AbstractFilterDTO... filters) {
        // The count query takes the target node id, offset, limit, sort column and order, the tree
        // state and the filters; the second argument is left null.
        var details = (ConnectionDetailsDTO) server.run(AccessMode.READ, RouteName.GET_CONNECTION_DETAILS, p -> new ConnectionDetailsActionImpl(
                p.serviceBundle().createDefinitionQueryBuilder().buildCountQuery(node, null, offset, limit, sort, order, state, List.of(filters)),
                p.labeler(), p.executor(), p.dossierViewService(), d -> connectionSource(p, d), p.serviceBundle()));
        // The first entry is the total count, not the page size: a page of two rows still reports
        // 3.
        var rows = new java.util.ArrayList<>(List.of(String.valueOf(details.getCount())));
        // The first cell of each row is skipped, and cells whose label starts with "http" (bare
        // IRIs) are dropped, leaving source label, target label and relation.
        details.getRows().forEach(r -> rows.add(r.stream().skip(1).filter(c -> !c.getLabel().startsWith("http"))
                .map(AbstractConnectionDetailsCellDTO::getLabel).toList().toString()));
        return rows;
    }

    @Test
    void aRelationListsItsConnectionsAsTableCsvAndQuery() {
        // With no sort column, ascending order gives Alice, Carol, Bob for the three livesIn
        // connections.
        assertEquals(List.of("3", "[Alice, Berlin, ex:livesIn]", "[Carol, Berlin, ex:livesIn]", "[Bob, Paris, ex:livesIn]"),
                table(person("livesIn", "City"), "2", null, "asc", 0, 10));
        // sorted by the source label, descending, the second page of two
        assertEquals(List.of("3", "[Bob, Paris, ex:livesIn]", "[Alice, Berlin, ex:livesIn]"), table(person("livesIn", "City"), "2", "semspect:LEFT_OBJECT_LABEL", "desc", 1, 2));
        // Node "7" is not in the tree state, so the request is refused.
        assertThrows(BadRequestException.class, () -> table(person("livesIn", "City"), "7", null, "asc", 0, 10));
        // a person on both sides of knows: each row from the one who knows to the one known
        assertEquals(List.of("2", "[Carol, Alice, ex:knows]", "[Alice, Bob, ex:knows]"), table(person("knows", "Person"), "2", null, "asc", 0, 10));

        // createConnectionDetailsCsvAction (no licence limit) and createConnectionDetailsQueryAction
        var csv = (CSVDTO) server.run(AccessMode.READ, RouteName.GET_CONNECTION_DETAILS_CSV, p -> new CsvExportActionImpl(
                p.serviceBundle().createDefinitionQueryBuilder().buildBatchQuery("2", null, 0, 10, null, "asc", List.of(), person("livesIn", "City"), List.of()),
                p.dossierViewService(), d -> connectionSource(p, d), p.serviceBundle()));
        // Header plus one line per connection, fields split by ';' and ending with a newline; the
        // relation column names its direction in lower case.
        assertEquals(List.of("Source;Source label;Target;Target label;Relation\n", EX + "alice;Alice;" + EX + "berlin;Berlin;ex:livesIn outgoing\n",
                EX + "carol;Carol;" + EX + "berlin;Berlin;ex:livesIn outgoing\n", EX + "bob;Bob;" + EX + "paris;Paris;ex:livesIn outgoing\n"),
                csv.getCSVStream().toList());
        // The limit of -1 leaves the query without a LIMIT clause.
        String query = query();
        assertTrue(query.contains("<" + EX + "livesIn>") && !query.contains("LIMIT"), query);
        // the query finds the same connections in the data (an endpoint with RDFS entailment: alice is a Student)
        assertEquals(List.of("Alice-Berlin", "Bob-Paris", "Carol-Berlin"), found(query));
    }

    // createConnectionDetailsQueryAction, without a limit as the route's default asks
    static String query(AbstractFilterDTO... filters) {
        // The paged query starts at offset 0 with limit -1 over the livesIn tree, with the given
        // filters.
        return ((QueryDTO) server.run(AccessMode.READ, RouteName.GET_CONNECTION_DETAILS_QUERY, p -> new QueryActionImpl(
                p.serviceBundle().createDefinitionQueryBuilder().buildPagedQuery("2", null, 0, -1, null, "asc", List.of(), person("livesIn", "City"), List.of(filters)),
                p.labelProvider()))).getQuery();
    }

    /**
     * Runs a SELECT against examples/people.ttl loaded relative to the working directory and
     * wrapped in an RDFS model, so subclass inference applies.
     */
    static List<String> found(String query) {
        List<String> found = new java.util.ArrayList<>();
        try (var execution = QueryExecutionFactory.create(query, org.apache.jena.rdf.model.ModelFactory.createRDFSModel(RDFDataMgr.loadModel("examples/people.ttl")))) {
            // Each row becomes "left caption-right caption", read from the variables
            // leftResourceCaption and rightResourceCaption.
            execution.execSelect().forEachRemaining(row -> found.add(row.get("leftResourceCaption") + "-" + row.get("rightResourceCaption")));
        }
        return found.stream().sorted().toList();
    }

    /**
     * A string filter on one column, with the comparison given by name.
     */
    static AbstractFilterDTO filter(String column, String comparison, String value) {
        return new SingleColumnFilterDTO().setFieldId(column).setData(new AbstractFilterDTO.FilterDataDTO().setComparison(comparison).setType("string").setValue(value));
    }

    @Test
    void aRelationFilterKeepsTheMatchingConnectionsInTableAndQuery() {
        // Only the connections whose target label equals Berlin remain: Alice's and Carol's.
        var inBerlin = filter("semspect:RIGHT_OBJECT_LABEL", "eq", "Berlin");
        assertEquals(List.of("2", "[Alice, Berlin, ex:livesIn]", "[Carol, Berlin, ex:livesIn]"), table(person("livesIn", "City"), "2", null, "asc", 0, 10, inBerlin));
        assertEquals(List.of("Alice-Berlin", "Carol-Berlin"), found(query(inBerlin)));
        // "like" with "o" keeps the sources whose label contains an o: Bob and Carol, not Alice.
        var withO = filter("semspect:LEFT_OBJECT_LABEL", "like", "o");
        assertEquals(List.of("2", "[Carol, Berlin, ex:livesIn]", "[Bob, Paris, ex:livesIn]"), table(person("livesIn", "City"), "2", null, "asc", 0, 10, withO));
        assertEquals(List.of("Bob-Paris", "Carol-Berlin"), found(query(withO)));
        // A "between" comparison on this string column is refused with BadRequestException.
        assertThrows(BadRequestException.class, () -> table(person("livesIn", "City"), "2", null, "asc", 0, 10, filter("semspect:LEFT_OBJECT_LABEL", "between", "o")));
    }
}
