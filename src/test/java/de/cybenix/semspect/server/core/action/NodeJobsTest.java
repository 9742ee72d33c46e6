/*
 * Runs the exploration-tree actions against an RDF backend, built the way the action factory
 * builds them. PeopleServer serves people data from a temporary directory: Alice (23), Bob (41)
 * and Carol (no age), with Berlin and Paris as cities. One server is started before the tests and
 * closed after them, and every action goes through server.run with READ access and its route.
 * treeNode and expansion copy the factory's own steps: map the DTO state, find a node by id, and
 * wire an ExpansionAction to its options and histogram factories. details and filter drive most of
 * the paging, sorting and filtering checks.
 */
package de.cybenix.semspect.server.core.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mock;

import de.cybenix.semspect.server.backend.rdf.context.PeopleServer;
import de.cybenix.semspect.server.core.context.AccessMode;
import de.cybenix.semspect.server.core.context.RequestContext;
import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.core.error.BadRequestException;
import de.cybenix.semspect.server.core.error.ElementLookupException;
import de.cybenix.semspect.server.core.error.IdNotInTreeStateException;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.CSVDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryIdsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryIdsExclusionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ExpansionOptionsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.HistogramsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.NodeDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.NodeTreeDescriptionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ObjectCountDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.QueryDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SemspectObjectDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.NodeDetailsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.ObjectNodeDetailsCellDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.MultiColumnFilterDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.SingleColumnFilterDTO;
import de.cybenix.semspect.server.core.model.fetch.FetchStrategy;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.graph.Node2;
import de.cybenix.semspect.server.core.support.traversal.TraversalContext;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The nodes of the exploration tree on the people data, run behind the licence check as the action factory builds them. */
class NodeJobsTest {

    /**
     * Namespace prefix used for every category, relation and property IRI in the data.
     */
    static final String EX = "http://example.org/";
    /**
     * The RDF Schema label IRI, used as the sort and filter field for objects' display labels.
     */
    static final String LABEL = "http://www.w3.org/2000/01/rdf-schema#label";

    /**
     * JUnit creates one directory for the whole class and removes it after the tests.
     */
    @TempDir
    static Path dir;
    static PeopleServer server;

    @BeforeAll
    static void start() throws Exception {
        server = new PeopleServer(dir);
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    /** As the frontend sends it: node 1 of category Person, expanded along livesIn to node 2 of category City. */
    static TreeStateNodeDTO state() {
        // Node "1" is a Person and node "2" a City reached along livesIn outgoing. Every call gets
        // a fresh copy, so tests can set filters on it without affecting each other.
        var root = new TreeStateNodeDTO().setId("1").setCategoryIds(CategoryIdsDTO.createSingleton(EX + "Person"));
        root.addExpansion("2", EX + "livesIn", EX + "City", Direction.OUTGOING);
        return root;
    }

    /** DefaultActionFactory's treeNode. */
    static FilteredNode treeNode(RequestContext p, TreeStateNodeDTO state, String id) {
        // An id missing from the mapped tree throws IdNotInTreeStateException with the id and the
        // state. The node found is cast to FilteredNode.
        return p.serviceBundle().createTreeStateMapper().map(state).findNode(ModelFactory.identifierOf(id))
                .orElseThrow(() -> new IdNotInTreeStateException(id, state)).getNodeResult().castTo(FilteredNode.class);
    }

    /** DefaultActionFactory's expansion. */
    static ExpansionAction expansion(RequestContext p, FilteredNode source, FilteredNode target, long max) {
        // The options and histogram actions are passed as factories over a node.
        return new ExpansionAction(source, target, max, p.modelQuery(), p.labeler(), p.executor(), p.viewFactory(),
                n -> new ExpansionOptionsActionImpl(n, p.modelQuery(), p.serviceBundle()),
                n -> new HistogramsActionImpl(n, p.modelQuery(), p.serviceBundle()), p.serviceBundle());
    }

    /** createNodeDetailsAction: the rows of node 1 by label, of node 2 by label and predecessor count; the count is that of all rows the filters let through. */
    static List<String> details(String node, TreeStateNodeDTO state, long offset, long limit, String sort, String order, AbstractFilterDTO... filters) {
        // The second argument is always "". Offset, limit, sort and order go straight into the
        // node query.
        var details = (NodeDetailsDTO) server.run(AccessMode.READ, RouteName.GET_NODE_DETAILS, p -> new NodeDetailsFetchAction(
                p.serviceBundle().createNodeQueryBuilder().buildQuery(node, "", offset, limit, sort, order, state, List.of(filters)),
                d -> new ObjectDossierStreamSource(d, p.modelQuery(), p.definitionStore(), p.dossierFieldService(), p.viewFactory()),
                p.serviceBundle()));
        // For node "2", every non-digit is stripped from cell 1's text, so a row reads like
        // "Berlin 2".
        var rows = details.getRows().stream().map(row -> ((ObjectNodeDetailsCellDTO) row.get(0)).getLabel()
                + (node.equals("2") ? " " + row.get(1).toString().replaceAll("\\D", "") : "")).toList();
        // With no filter, no state filter and no exclusion, the count must be the full 3 (node
        // "1") or 2 (node "2"). Otherwise it must equal the rows returned, so a filtered call
        // needs a limit at least as large as its matches.
        assertEquals(filters.length == 0 && state.getFilter().isEmpty() && state.getExcludeCategoryIds().isEmpty() ? (node.equals("1") ? 3 : 2) : rows.size(), details.getCount());
        return rows;
    }

    static AbstractFilterDTO filter(String field, String type, String comparison, String value) {
        // One field, a type ("number" or "string"), a comparison and a value as text.
        return new SingleColumnFilterDTO().setFieldId(field)
                .setData(new AbstractFilterDTO.FilterDataDTO().setType(type).setComparison(comparison).setValue(value));
    }

    static String query(Function<RequestContext, QueryBuildAction> action) {
        // Returns the query text that QueryBuildAction produced for the GET_QUERY route.
        return ((QueryDTO) server.run(AccessMode.READ, RouteName.GET_QUERY, p -> action.apply(p))).getQuery();
    }

    static List<String> labels(NodeDTO node) {
        // Sorted, so assertions don't depend on the order objects come back in.
        return node.getObjects().stream().map(SemspectObjectDTO::getLabel).sorted().toList();
    }

    @Test
    void nodeJobs() {
        // A limit of 50 covers all three people.
        var details = (NodeDetailsDTO) server.run(AccessMode.READ, RouteName.GET_NODE_DETAILS, p -> new NodeDetailsFetchAction(
                p.serviceBundle().createNodeQueryBuilder().buildQuery("1", "", 0, 50, null, "asc", state(), List.of()),
                d -> new ObjectDossierStreamSource(d, p.modelQuery(), p.definitionStore(), p.dossierFieldService(), p.viewFactory()),
                p.serviceBundle()));
        assertEquals(List.of("Alice", "Bob", "Carol"), details.getRows().stream()
                .map(row -> ((ObjectNodeDetailsCellDTO) row.get(0)).getLabel()).sorted().toList());
        // Alice's row carries her age 23 in a cell whose text shows "values=[23]".
        assertTrue(details.getRows().stream().anyMatch(row -> row.toString().contains("Alice") && row.toString().contains("values=[23]")), details.toString());

        // A limit of -1 with buildQueryWithProperties exports every person.
        var csv = ((CSVDTO) server.run(AccessMode.READ, RouteName.GET_NODE_DETAILS_CSV, p -> new DossierCsvExportAction(
                p.serviceBundle().createNodeQueryBuilder().buildQueryWithProperties("1", "", 0, -1, null, "asc", List.of(), state(), List.of()),
                d -> new ObjectDossierStreamSource(d, p.modelQuery(), p.definitionStore(), p.dossierFieldService(), p.viewFactory()),
                p.serviceBundle()))).getCSVStream().toList();
        // Four lines: one header and one line for each of the three people.
        assertEquals(4, csv.size(), csv.toString());
        // The header names the age column in prefixed form, ex:age.
        assertTrue(csv.get(0).contains("ex:age") && csv.stream().anyMatch(l -> l.contains("Bob") && l.contains("41")), csv.toString());

        // the details query (sorted, paged) and the node's query (createQueryAction: no limit) of the City node
        String detailsQuery = query(p -> new QueryBuildAction(p.serviceBundle().createNodeQueryBuilder()
                .buildSortedQuery("2", "", 0, 10, null, "asc", List.of(), state(), List.of()), p.labelProvider()));
        // The -1 limit means no limit, which the absent LIMIT below confirms.
        String nodeQuery = query(p -> new QueryBuildAction(p.serviceBundle().createNodeQueryBuilder()
                .buildQuery("2", null, 0, -1, null, "asc", state(), List.of()), p.labelProvider()));
        for (String q : List.of(detailsQuery, nodeQuery)) {
            assertTrue(q.contains("SELECT") && q.contains("<" + EX + "City>") && q.contains(EX + "livesIn"), q);
        }
        // The paged query has LIMIT followed by three spaces and 10, exactly as the builder writes
        // it; the unlimited query has no LIMIT.
        assertTrue(detailsQuery.contains("LIMIT   10") && !nodeQuery.contains("LIMIT"), nodeQuery);

        var description = ((NodeTreeDescriptionDTO) server.run(AccessMode.READ, RouteName.GET_DESCRIPTION,
                p -> new NodeTreeDescriptionActionImpl(treeNode(p, state(), "2"), p.serviceBundle()))).toString();
        // Names appear prefixed and quoted. Going from City back to Person is marked as inverse.
        assertTrue(description.contains("\"ex:City\"") && description.contains("\"ex:livesIn\" (inverse)") && description.contains("\"ex:Person\""), description);
        // each level indented one step more than its parent
        assertTrue(description.startsWith("All objects\n    in category \"ex:City\"") && description.contains("\n        in category \"ex:Person\""), description);

        // of the City node: Person through livesIn (incoming), 3 people; of the Person node: Person 3, Student 1
        var options = (ExpansionOptionsDTO) server.run(AccessMode.READ, RouteName.GET_EXPANSION_OPTIONS,
                p -> new ExpansionOptionsActionImpl(treeNode(p, state(), "2"), p.modelQuery(), p.serviceBundle()));
        // From City, the first option is Person via livesIn, incoming, covering all three people.
        var person = options.getCategories().get(0);
        assertEquals(EX + "Person", person.getId());
        assertEquals(EX + "livesIn", person.getRelations().get(0).getId());
        assertEquals(Direction.INCOMING, person.getRelations().get(0).getDirection());
        assertEquals(3L, person.getObjectCount());
        // Node "1": the first item counts 3 people and its first sub-item counts 1.
        var histogram = ((HistogramsDTO) server.run(AccessMode.READ, RouteName.GET_HISTOGRAMS,
                p -> new HistogramsActionImpl(treeNode(p, state(), "1"), p.modelQuery(), p.serviceBundle()))).get(0).getItems().get(0);
        assertEquals(3L, histogram.getObjectCount());
        assertEquals(1L, histogram.getSubItems().get(0).getObjectCount());
        // Node "2" holds the two cities.
        assertEquals(2, ((ObjectCountDTO) server.run(AccessMode.READ, RouteName.GET_OBJECT_COUNT,
                p -> new ObjectCountFetchAction(treeNode(p, state(), "2"), p.modelQuery()))).getObjectCount());

        // update (and rebuild, the same action): the City node with its objects
        var updated = (NodeDTO) server.run(AccessMode.READ, RouteName.UPDATE_NODE, p -> {
            var node = treeNode(p, state(), "2");
            // The same node is both source and target, so its own objects are fetched.
            return expansion(p, node, node, 1000);
        });
        assertEquals(List.of("Berlin", "Paris"), labels(updated));
        // the root has no predecessor: its objects come back without predecessor edges
        var root = (NodeDTO) server.run(AccessMode.READ, RouteName.REBUILD_NODE, p -> {
            var node = treeNode(p, state(), "1");
            return expansion(p, node, node, 1000);
        });
        assertEquals(List.of("Alice", "Bob", "Carol"), labels(root));
        // None of the root's objects has a predecessor id.
        assertTrue(root.getObjects().stream().allMatch(o -> o.getPredecessorIds().isEmpty()));

        // expand: the factory adds the generated node to the state and expands its parent to it
        var expanded = (NodeDTO) server.run(AccessMode.READ, RouteName.EXPAND_NODE, p -> {
            var state = new TreeStateNodeDTO().setId("1").setCategoryIds(CategoryIdsDTO.createSingleton(EX + "Person"));
            // The new node gets the id "gen_id", which treeNode then looks up.
            TreeStateNodeDTO.getNodeWithId(state, "1").orElseThrow().addExpansion("gen_id", EX + "livesIn", EX + "City", Direction.OUTGOING);
            // The action hands the parent and the new node to the expansion factory.
            return new ExpandNodeAction(treeNode(p, state, "gen_id"), 1000, p.labeler(), p.executor(),
                    (parent, node, max) -> expansion(p, parent, node, max));
        });
        assertEquals(List.of("Berlin", "Paris"), labels(expanded));
        // The object count is 2, the two cities.
        assertEquals(2, expanded.getObjectCount());

        // Node "7" is absent, so treeNode throws before the action is built.
        assertThrows(IdNotInTreeStateException.class, () -> server.run(AccessMode.READ, RouteName.GET_DESCRIPTION,
                p -> new NodeTreeDescriptionActionImpl(treeNode(p, state(), "7"), p.serviceBundle())));
        // a state naming a relation or a category the data lacks
        for (String[] names : new String[][]{{EX + "Person", EX + "worksIn"}, {EX + "Robot", EX + "livesIn"}}) {
            var state = new TreeStateNodeDTO().setId("1").setCategoryIds(CategoryIdsDTO.createSingleton(names[0]));
            state.addExpansion("2", names[1], EX + "City", Direction.OUTGOING);
            assertThrows(ElementLookupException.class, () -> server.run(AccessMode.READ, RouteName.GET_OBJECT_COUNT,
                    p -> new ObjectCountFetchAction(treeNode(p, state, "2"), p.modelQuery())));
        }
    }

    @Test
    void detailsArePagedAndSortedByAField() {
        // a row without the field comes last in both directions
        assertEquals(List.of("Alice", "Bob", "Carol"), details("1", state(), 0, 10, EX + "age", "asc"));
        // Descending: Bob, Alice, Carol, and the limit of 2 cuts Carol.
        assertEquals(List.of("Bob", "Alice"), details("1", state(), 0, 2, EX + "age", "desc"));
        // Labels descending give Carol, Bob, Alice; offset 1 skips Carol.
        assertEquals(List.of("Bob", "Alice"), details("1", state(), 1, 2, LABEL, "DESC"));
        // Ascending, offset 2 leaves only Carol.
        assertEquals(List.of("Carol"), details("1", state(), 2, 2, LABEL, "asc"));
        // Offset 3 is past all three rows, yet details still asserts the full count of 3.
        assertEquals(List.of(), details("1", state(), 3, 2, LABEL, "asc"));
        // the City node's rows count their predecessors, the people living there
        String count = ModelFactory.PREDECESSOR_COUNT_ID.asString();
        // Berlin has 2 people and Paris 1; ascending with limit 1 keeps Paris.
        assertEquals(List.of("Berlin 2", "Paris 1"), details("2", state(), 0, 10, count, "desc"));
        assertEquals(List.of("Paris 1"), details("2", state(), 0, 1, count, "asc"));
    }

    @Test
    void detailsAreFilteredByFieldValues() {
        // numbers between and beyond the stored ages, strings, a filter of the tree state's node and a category left out
        assertEquals(List.of("Bob"), details("1", state(), 0, 10, null, "asc", filter(EX + "age", "number", "gt", "30")));
        assertEquals(List.of("Alice"), details("1", state(), 0, 10, null, "asc", filter(EX + "age", "number", "lt", "30")));
        // Carol has no age, so even "gt 10" leaves her out.
        assertEquals(List.of("Alice", "Bob"), details("1", state(), 0, 10, LABEL, "asc", filter(EX + "age", "number", "gt", "10")));
        // No stored age is below 10.
        assertEquals(List.of(), details("1", state(), 0, 10, null, "asc", filter(EX + "age", "number", "lt", "10")));
        assertEquals(List.of("Alice"), details("1", state(), 0, 10, null, "asc", filter(EX + "age", "number", "eq", "23")));
        // The string comparison on labels keeps those after "Alice".
        assertEquals(List.of("Bob", "Carol"), details("1", state(), 0, 10, LABEL, "asc", filter(LABEL, "string", "gt", "Alice")));
        var state = state().setFilter(Set.of(filter(EX + "age", "number", "gt", "30")));
        // The same age filter set on the state's node gives the same result as passing it with the
        // request.
        assertEquals(List.of("Bob"), details("1", state, 0, 10, null, "asc"));
        // Excluding Student leaves Bob and Carol, so Alice is the student.
        assertEquals(List.of("Bob", "Carol"), details("1", state().setExcludeCategoryIds(CategoryIdsExclusionDTO.createSingleton(EX + "Student")), 0, 10, LABEL, "asc"));
        // An unknown comparison is refused as a bad request.
        assertThrows(BadRequestException.class, () -> details("1", state(), 0, 10, null, "asc", filter(EX + "age", "number", "between", "30")));
    }

    @Test
    void aNoValueFilterOnTwoFieldsKeepsTheObjectsLackingEither() {
        // Carol has no age, every person has a label
        var noValue = new MultiColumnFilterDTO().setFieldId(List.of(EX + "age", LABEL))
                .setData(new AbstractFilterDTO.FilterDataDTO().setType("string").setComparison("no_value").setValue(""));
        // Only Carol lacks one of the two fields, her age, so only she is kept.
        assertEquals(List.of("Carol"), details("1", state().setFilter(Set.of(noValue)), 0, 10, LABEL, "asc"));
    }


    @Test
    void expansionsFollowTheObjectLimit() {
        // the expansion from Person (3) to City (2): over the limit on both sides only counts, over it on the source side
        // objects without predecessors
        for (long max : List.of(1L, 2L)) {
            var node = (NodeDTO) server.run(AccessMode.READ, RouteName.EXPAND_NODE,
                    p -> expansion(p, treeNode(p, state(), "1"), treeNode(p, state(), "2"), max));
            // The object count is 2 under either limit.
            assertEquals(2, node.getObjectCount());
            assertEquals(max == 1 ? List.of() : List.of("Berlin", "Paris"), labels(node));
            assertTrue(node.getPredecessorIds().isEmpty() && node.getObjects().stream().allMatch(o -> o.getPredecessorIds().isEmpty()));
        }
        // City (2) to Person (3) with the limit 2: the links to the cities, no objects
        var people = (NodeDTO) server.run(AccessMode.READ, RouteName.EXPAND_NODE, p -> {
            // The root is now City, and the new node reaches Person along livesIn incoming.
            var state = new TreeStateNodeDTO().setId("1").setCategoryIds(CategoryIdsDTO.createSingleton(EX + "City"));
            state.addExpansion("gen_id", EX + "livesIn", EX + "Person", Direction.INCOMING);
            // The limit of 2 is below the 3 people, so no person objects are returned.
            return new ExpandNodeAction(treeNode(p, state, "gen_id"), 2, p.labeler(), p.executor(), (parent, node, max) -> expansion(p, parent, node, max));
        });
        assertEquals(3, people.getObjectCount());
        assertEquals(List.of(), labels(people));
        // The node's predecessors are the two city IRIs, in lower case as stored.
        assertEquals(List.of(EX + "berlin", EX + "paris"), people.getPredecessorIds().stream().sorted().toList());
    }

    @Test
    void aNodeNeitherLinkNorFilteredSelectsNoObjectsAndHasNoFilters() {
        // CALLS_REAL_METHODS runs the real methods on a mock that has no stubs.
        Node2 plain = mock(Node2.class, CALLS_REAL_METHODS);
        var context = new TraversalContext(plain);
        // A node that is neither a link nor a filtered node gets FetchStrategy.EMPTY and no
        // filters.
        assertEquals(FetchStrategy.EMPTY, context.infoOf(plain));
        assertEquals(List.of(), context.filtersFor(plain));
    }
}
