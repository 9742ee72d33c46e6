/*
 * Exercises the tree-node actions over a Neo4j graph: node details, CSV export, the generated
 * Cypher, description, expansion options, histograms, object count, and update, rebuild and
 * expand. A shared graph, the people data plus three Tag nodes with score lists, is built once
 * before all tests and closed after them. The helpers state, treeNode and expansion reproduce the
 * action factory's steps, so each test builds its action from a tree state and a node id. The
 * helper filter is also used by the date filter tests.
 */
package de.cybenix.semspect.server.core.action;

import static de.cybenix.semspect.server.neo4japp.context.PeopleGraph.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.cybenix.semspect.server.core.context.RequestContext;
import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.core.error.IdNotInTreeStateException;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.datatransferobject.CSVDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryIdsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.QueryDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.SingleColumnFilterDTO;
import de.cybenix.semspect.server.neo4japp.context.PeopleGraph;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** In the plug-in, the nodes of the exploration tree over a Neo4j graph, as the action factory builds them. */
class Neo4jNodeJobsTest {

    /**
     * Every helper here reads this graph, which start sets and stop closes, so the helpers work
     * only while this class's tests run.
     */
    static PeopleGraph people;

    @BeforeAll
    static void start() throws Exception {
        // The scores lists are a [9, 1], b [5] and c [3, 6], which lets the tests check how a
        // list-valued property sorts.
        people = new PeopleGraph(PeopleGraph.PEOPLE + ", (:Tag {name: 'a', scores: [9, 1]}), (:Tag {name: 'b', scores: [5]}), (:Tag {name: 'c', scores: [3, 6]})");
    }

    @AfterAll
    static void stop() {
        people.close();
    }

    /** Node 1 of category Person, expanded along LIVES_IN to node 2 of category City. */
    static TreeStateNodeDTO state() {
        var root = new TreeStateNodeDTO().setId("1").setCategoryIds(CategoryIdsDTO.createSingleton("Person"));
        // The child gets id 2, which the tests pass to treeNode to reach the City node; the root
        // keeps id 1.
        root.addExpansion("2", "LIVES_IN", "City", Direction.OUTGOING);
        return root;
    }

    static String query(RouteName route, Function<RequestContext, QueryBuildAction> action) {
        // The action is a QueryBuildAction, so the answer is a QueryDTO, and only its Cypher text
        // is returned.
        return ((QueryDTO) people.read(route, action::apply)).getQuery();
    }

    /** createNodeDetailsAction: the names of the rows of node 1 (Person); the count is that of all rows the filters let through. */
    static List<String> details(long offset, long limit, String sort, String order, AbstractFilterDTO... filters) throws Exception {
        return details(state(), offset, limit, sort, order, filters);
    }

    static List<String> details(TreeStateNodeDTO state, long offset, long limit, String sort, String order, AbstractFilterDTO... filters) throws Exception {
        // Lists the details of node 1 of the given state, with offset, limit, sort, order and
        // filters passed on unchanged to the query builder.
        var details = json(people.read(RouteName.GET_NODE_DETAILS, p -> new NodeDetailsFetchAction(
                p.serviceBundle().createNodeQueryBuilder().buildQuery("1", "", offset, limit, sort, order, state, List.of(filters)),
                d -> new ObjectDossierStreamSource(d, p.modelQuery(), p.definitionStore(), p.dossierFieldService(), p.viewFactory()),
                p.serviceBundle())));
        List<String> names = new ArrayList<>();
        details.get("rows").forEach(row -> names.add(row.at("/0/label").asText()));
        return names;
    }

    static AbstractFilterDTO filter(String field, String type, String comparison, String value) {
        // Builds a single-column filter on one property: type picks how the value is read (number,
        // string or date), and comparison picks the operator, such as gt, lt, eq, no_value or
        // any_value.
        return new SingleColumnFilterDTO().setFieldId(field)
                .setData(new AbstractFilterDTO.FilterDataDTO().setType(type).setComparison(comparison).setValue(value));
    }

    @Test
    void nodeJobs() throws Exception {
        // With a null sort and limit 50, all three people are listed, and count is the total
        // number of matching rows.
        var details = json(people.read(RouteName.GET_NODE_DETAILS, p -> new NodeDetailsFetchAction(
                p.serviceBundle().createNodeQueryBuilder().buildQuery("1", "", 0, 50, null, "asc", state(), List.of()),
                d -> new ObjectDossierStreamSource(d, p.modelQuery(), p.definitionStore(), p.dossierFieldService(), p.viewFactory()),
                p.serviceBundle())));
        assertEquals(3, details.get("count").asInt());
        // Each cell comes back as a hit flag with its values, and Bob's row ends with his age 41
        // followed by his name.
        assertTrue(details.toString().contains("{\"hit\":false,\"values\":[\"41\"]},{\"hit\":false,\"values\":[\"Bob\"]}]"), details::toString);

        // Limit -1 exports every row, and the empty property list exports all properties, here age
        // and name.
        var csv = ((CSVDTO) people.read(RouteName.GET_NODE_DETAILS_CSV, p -> new DossierCsvExportAction(
                p.serviceBundle().createNodeQueryBuilder().buildQueryWithProperties("1", "", 0, -1, null, "asc", List.of(), state(), List.of()),
                d -> new ObjectDossierStreamSource(d, p.modelQuery(), p.definitionStore(), p.dossierFieldService(), p.viewFactory()),
                p.serviceBundle()))).getCSVStream().toList();
        // A header line plus one line for each of the three people.
        assertEquals(4, csv.size(), csv::toString);
        // Bob's line holds three semicolon-separated values, ending with his age and name.
        assertTrue(csv.get(0).contains("age;name") && csv.contains("1;41;Bob\n"), csv::toString);

        // the selected column only, sorted by it, the first two
        var selected = ((CSVDTO) people.read(RouteName.GET_NODE_DETAILS_CSV, p -> new DossierCsvExportAction(
                p.serviceBundle().createNodeQueryBuilder().buildQueryWithProperties("1", "", 0, 2, "name", "desc", List.of("name"), state(), List.of()),
                d -> new ObjectDossierStreamSource(d, p.modelQuery(), p.definitionStore(), p.dossierFieldService(), p.viewFactory()),
                p.serviceBundle()))).getCSVStream().toList();
        // Names descending give Eve, Bob, Ada, and limit 2 cuts off Ada after the header line.
        assertEquals(List.of("name\n", "Eve\n", "Bob\n"), selected);

        // the details query (paged) and the node's query (no limit) of the City node: one column a property, both run
        String detailsQuery = query(RouteName.GET_NODE_DETAILS_QUERY, p -> new QueryBuildAction(p.serviceBundle().createNodeQueryBuilder()
                .buildSortedQuery("2", "", 0, 10, null, "asc", List.of(), state(), List.of()), p.labelProvider()));
        // A null second argument and limit -1 give the node's full query, without paging.
        String nodeQuery = query(RouteName.GET_QUERY, p -> new QueryBuildAction(p.serviceBundle().createNodeQueryBuilder()
                .buildQuery("2", null, 0, -1, null, "asc", state(), List.of()), p.labelProvider()));
        // The pattern walks from the Person root over LIVES_IN to the City child, and paging
        // appends LIMIT 10.
        assertTrue(detailsQuery.startsWith("MATCH (root:`Person`)-[:`LIVES_IN`]->(out:`City`)") && detailsQuery.endsWith("LIMIT 10"), detailsQuery);
        assertTrue(!nodeQuery.contains("LIMIT"), nodeQuery);
        for (String q : List.of(detailsQuery, nodeQuery)) {
            // Each query runs in its own transaction, closed by try-with-resources; the names are
            // sorted because the query fixes no order.
            try (var tx = people.db.beginTx()) {
                assertEquals(List.of("Berlin", "Paris"), tx.execute(q).stream().map(row -> row.get("name")).sorted().toList(), q);
            }
        }

        var description = json(people.read(RouteName.GET_DESCRIPTION,
                p -> new NodeTreeDescriptionActionImpl(treeNode(p, state(), "2"), p.serviceBundle()))).toString();
        // The quotes are escaped because the description is text inside the JSON answer, and seen
        // from City, LIVES_IN reads as inverse.
        assertTrue(description.contains("\\\"City\\\"") && description.contains("\\\"LIVES_IN\\\" (inverse)"), description);
        var options = json(people.read(RouteName.GET_EXPANSION_OPTIONS,
                p -> new ExpansionOptionsActionImpl(treeNode(p, state(), "2"), p.modelQuery(), p.serviceBundle())));
        // From City, the option leads back to Person over LIVES_IN incoming and reaches three
        // people.
        assertEquals("Person LIVES_IN incoming 3", options.at("/categories/0/id").asText() + " " + options.at("/categories/0/relations/0/id").asText()
                + " " + options.at("/categories/0/relations/0/direction").asText() + " " + options.at("/categories/0/objectCount"));
        var histograms = json(people.read(RouteName.GET_HISTOGRAMS,
                p -> new HistogramsActionImpl(treeNode(p, state(), "1"), p.modelQuery(), p.serviceBundle())));
        // On the Person root, the first histogram item counts the three people.
        assertEquals(3, histograms.at("/0/items/0/objectCount").asInt(), histograms::toString);
        // The three people live in two cities.
        assertEquals(2, json(people.read(RouteName.GET_OBJECT_COUNT,
                p -> new ObjectCountFetchAction(treeNode(p, state(), "2"), p.modelQuery()))).get("objectCount").asInt());

        // update (and rebuild, the same action): the City node with its objects and the people living there
        var updated = json(people.read(RouteName.UPDATE_NODE, p -> {
            var node = treeNode(p, state(), "2");
            // Source and target are the same node, so the expansion recomputes that node in place
            // instead of adding a new one.
            return expansion(p, node, node, 1000);
        }));
        // Predecessor ids point into the parent's objects: people 0 and 1 live in Berlin, and
        // person 2 lives in Paris.
        assertEquals("Berlin [\"0\",\"1\"] Paris [\"2\"]", updated.at("/objects/0/label").asText() + " " + updated.at("/objects/0/predecessorIds")
                + " " + updated.at("/objects/1/label").asText() + " " + updated.at("/objects/1/predecessorIds"));
        // the root has no predecessor: its objects come back without predecessor edges
        var root = json(people.read(RouteName.REBUILD_NODE, p -> {
            var node = treeNode(p, state(), "1");
            return expansion(p, node, node, 1000);
        }));
        assertEquals(3, root.get("objects").size(), root::toString);
        root.get("objects").forEach(o -> assertEquals(0, o.get("predecessorIds").size(), root::toString));

        // expand: the factory adds the generated node to the state; the people who know someone
        var expanded = json(people.read(RouteName.EXPAND_NODE, p -> {
            var state = new TreeStateNodeDTO().setId("1").setCategoryIds(CategoryIdsDTO.createSingleton("Person"));
            state.addExpansion("gen_id", "KNOWS", "Person", Direction.INCOMING);
            // The lambda builds the expansion for the parent and the generated node with the given
            // maximum, as the factory's expansion does.
            return new ExpandNodeAction(treeNode(p, state, "gen_id"), 1000, p.labeler(), p.executor(), (parent, node, max) -> expansion(p, parent, node, max));
        }));
        // Two objects come back, Ada and Bob, which matches an objectCount of 2.
        assertEquals("Ada Bob 2", expanded.at("/objects/0/label").asText() + " " + expanded.at("/objects/1/label").asText() + " " + expanded.get("objectCount"));

        // Id 7 is in no node of the state, so treeNode throws inside read before any action is
        // built.
        assertThrows(IdNotInTreeStateException.class, () -> people.read(RouteName.GET_DESCRIPTION,
                p -> new NodeTreeDescriptionActionImpl(treeNode(p, state(), "7"), p.serviceBundle())));
    }

    @Test
    void detailsArePagedSortedAndFilteredByTheBuiltCypher() throws Exception {
        // Ages ascending: Eve is the youngest, then Ada, then Bob at 41.
        assertEquals(List.of("Eve", "Ada", "Bob"), details(0, 10, "age", "asc"));
        // DESC in capitals still sorts descending, giving Bob, Ada, Eve, and offset 1 with limit 2
        // skips Bob.
        assertEquals(List.of("Ada", "Eve"), details(1, 2, "age", "DESC"));
        // Names ascending are Ada, Bob, Eve, so offset 2 leaves only Eve and offset 3 is past the
        // end, giving an empty page.
        assertEquals(List.of("Eve"), details(2, 2, "name", "asc"));
        assertEquals(List.of(), details(3, 2, "name", "asc"));
        // Ada and Bob are older than 30 and Eve is younger, with the results listed by name.
        assertEquals(List.of("Ada", "Bob"), details(0, 10, "name", "asc", filter("age", "number", "gt", "30")));
        assertEquals(List.of("Eve"), details(0, 10, "name", "asc", filter("age", "number", "lt", "30")));
        assertEquals(List.of("Bob"), details(0, 10, "name", "asc", filter("name", "string", "eq", "Bob")));
        // a value that would break a literal query stays a parameter
        assertEquals(List.of(), details(0, 10, "name", "asc", filter("name", "string", "eq", "Bob' OR 1=1 //")));
        // a list sorts by its smallest value ascending and by its largest descending
        var tags = new TreeStateNodeDTO().setId("1").setCategoryIds(CategoryIdsDTO.createSingleton("Tag"));
        // The smallest scores are a 1, c 3, b 5, and the largest are a 9, c 6, b 5, so both
        // directions give a, c, b.
        assertEquals(List.of("a", "c", "b"), details(tags, 0, 10, "scores", "asc"));
        assertEquals(List.of("a", "c", "b"), details(tags, 0, 10, "scores", "desc"));
    }

    /** DefaultActionFactory's treeNode. */
    static FilteredNode treeNode(RequestContext p, TreeStateNodeDTO state, String id) {
        // Maps the whole state to a tree, finds the node by id, and casts its result to
        // FilteredNode; an unknown id throws with both the id and the state.
        return p.serviceBundle().createTreeStateMapper().map(state).findNode(ModelFactory.identifierOf(id))
                .orElseThrow(() -> new IdNotInTreeStateException(id, state)).getNodeResult().castTo(FilteredNode.class);
    }

    /** DefaultActionFactory's expansion. */
    static ExpansionAction expansion(RequestContext p, FilteredNode source, FilteredNode target, long max) {
        // The two lambdas build the expansion-option and histogram actions for whichever node the
        // expansion produces.
        return new ExpansionAction(source, target, max, p.modelQuery(), p.labeler(), p.executor(), p.viewFactory(),
                n -> new ExpansionOptionsActionImpl(n, p.modelQuery(), p.serviceBundle()),
                n -> new HistogramsActionImpl(n, p.modelQuery(), p.serviceBundle()), p.serviceBundle());
    }
}
