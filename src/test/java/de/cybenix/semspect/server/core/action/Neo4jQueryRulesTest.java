/*
 * Checks how the Cypher built for a relation table and for the City node's details orders, pages
 * and filters its rows, on the plain PeopleGraph. table runs ConnectionDetailsActionImpl on node
 * "2" and returns the total count followed by "source-target" rows. cities runs
 * NodeDetailsFetchAction on node "2" and returns "name=value" rows. The state builders come from
 * Neo4jObjectRelationTest and Neo4jNodeJobsTest, and the filter helper from Neo4jNodeJobsTest. One
 * graph serves both tests and is closed after them.
 */
package de.cybenix.semspect.server.core.action;

import static de.cybenix.semspect.server.neo4japp.context.PeopleGraph.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.core.error.BadRequestException;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;
import de.cybenix.semspect.server.neo4japp.context.PeopleGraph;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Cypher the plug-in builds for relation tables and filtered trees: ordering, paging and filters. */
class Neo4jQueryRulesTest {

    /**
     * Opened once by start and closed once by stop.
     */
    static PeopleGraph people;

    @BeforeAll
    static void start() throws Exception {
        people = new PeopleGraph();
    }

    @AfterAll
    static void stop() {
        people.close();
    }

    /** createConnectionDetailsAction on node 2: the count, then "source-target" of each row. */
    static List<String> table(TreeStateNodeDTO state, String sort, String order, long offset, long limit, AbstractFilterDTO... filters) throws Exception {
        // Offset, limit, sort and order go straight into buildCountQuery. The count covers every
        // row the filters let through, not just the page: with offset 1 and limit 1 it is still
        // "3".
        var table = json(people.read(RouteName.GET_CONNECTION_DETAILS, p -> new ConnectionDetailsActionImpl(
                p.serviceBundle().createDefinitionQueryBuilder().buildCountQuery("2", null, offset, limit, sort, order, state, List.of(filters)),
                p.labeler(), p.executor(), p.dossierViewService(), d -> Neo4jObjectRelationTest.connectionSource(p, d), p.serviceBundle())));
        // The count goes first, as text, so that one list comparison checks both the count and the
        // rows.
        List<String> rows = new ArrayList<>(List.of(table.get("count").asText()));
        table.get("rows").forEach(row -> rows.add(row.at("/1/label").asText() + "-" + row.at("/3/label").asText()));
        return rows;
    }

    /** createNodeDetailsAction on node 2 (City): "name=number of people living there" per row. */
    static List<String> cities(TreeStateNodeDTO state, String sort, String order, AbstractFilterDTO... filters) throws Exception {
        // The paging is fixed at offset 0, limit 10, so only sort, order, state and filters vary.
        var details = json(people.read(RouteName.GET_NODE_DETAILS, p -> new NodeDetailsFetchAction(
                p.serviceBundle().createNodeQueryBuilder().buildQuery("2", "", 0, 10, sort, order, state, List.of(filters)),
                d -> new ObjectDossierStreamSource(d, p.modelQuery(), p.definitionStore(), p.dossierFieldService(), p.viewFactory()),
                p.serviceBundle())));
        List<String> rows = new ArrayList<>();
        // Cell 0 gives the label and the first value of cell 1 gives the count. In these tests
        // that count is the number of predecessors.
        details.get("rows").forEach(row -> rows.add(row.at("/0/label").asText() + "=" + row.at("/1/values/0").asText()));
        return rows;
    }

    @Test
    void theNumberOfPredecessorsOrdersAndFiltersTheObjects() throws Exception {
        // The same field id works as a sort key and as a filter field. Berlin has 2 residents (Ada
        // and Bob), Paris has 1 (Eve).
        String count = "semspect:PREDECESSOR_COUNT_ID";
        // Descending puts Berlin (2) first; ascending reverses the order.
        assertEquals(List.of("Berlin=2", "Paris=1"), cities(Neo4jNodeJobsTest.state(), count, "desc"));
        assertEquals(List.of("Paris=1", "Berlin=2"), cities(Neo4jNodeJobsTest.state(), count, "asc"));
        // "gt 1" drops Paris (1) and keeps Berlin (2).
        assertEquals(List.of("Berlin=2"), cities(Neo4jNodeJobsTest.state(), "name", "asc", Neo4jNodeJobsTest.filter(count, "number", "gt", "1")));
        // the filter of the tree state's node 2
        var state = Neo4jNodeJobsTest.state();
        // A filter set on the state's target node acts like a request filter: "eq 1" keeps only
        // Paris.
        state.getExpansions().iterator().next().getTarget().setFilter(Set.of(Neo4jNodeJobsTest.filter(count, "number", "eq", "1")));
        assertEquals(List.of("Paris=1"), cities(state, "name", "asc"));
    }

    @Test
    void relationTablesAreOrderedPagedAndFiltered() throws Exception {
        var livesIn = Neo4jObjectRelationTest.person("LIVES_IN", "City");
        // Left labels in descending order: Eve, Bob, Ada.
        assertEquals(List.of("3", "Eve-Paris", "Bob-Berlin", "Ada-Berlin"), table(livesIn, "semspect:LEFT_OBJECT_LABEL", "desc", 0, 10));
        // Ascending, Ada is skipped by offset 1 and the limit of 1 leaves Bob.
        assertEquals(List.of("3", "Bob-Berlin"), table(livesIn, "semspect:LEFT_OBJECT_LABEL", "asc", 1, 1));
        // Uppercase "DESC" is accepted. Sorting by right label puts Paris before Berlin, and the
        // limit keeps just Eve's row.
        assertEquals(List.of("3", "Eve-Paris"), table(livesIn, "semspect:RIGHT_OBJECT_LABEL", "DESC", 0, 1));
        // With "eq Berlin" on the right label the count falls to 2, so the count follows the
        // filters.
        assertEquals(List.of("2", "Ada-Berlin", "Bob-Berlin"), table(livesIn, "semspect:LEFT_OBJECT_LABEL", "asc", 0, 10,
                Neo4jNodeJobsTest.filter("semspect:RIGHT_OBJECT_LABEL", "string", "eq", "Berlin")));
        // With no sort field, "like e" on the left label leaves only Eve, since neither "Ada" nor
        // "Bob" contains an e.
        assertEquals(List.of("1", "Eve-Paris"), table(livesIn, null, "asc", 0, 10, Neo4jNodeJobsTest.filter("semspect:LEFT_OBJECT_LABEL", "string", "like", "e")));
        // a person on both sides: each row from the one who knows to the one known
        assertEquals(List.of("2", "Ada-Bob", "Bob-Eve"), table(Neo4jObjectRelationTest.person("KNOWS", "Person"), "semspect:LEFT_OBJECT_LABEL", "asc", 0, 10));
        // the filter of the tree state's node 1 (people over 30)
        var older = Neo4jObjectRelationTest.person("LIVES_IN", "City").setFilter(Set.of(Neo4jNodeJobsTest.filter("age", "number", "gt", "30")));
        // The age filter on node "1" removes Eve's row, and the count drops from 3 to 2.
        assertEquals(List.of("2", "Ada-Berlin", "Bob-Berlin"), table(older, "semspect:LEFT_OBJECT_LABEL", "asc", 0, 10));
        // An unknown comparison such as "between" is refused as a bad request.
        assertThrows(BadRequestException.class, () -> table(livesIn, null, "asc", 0, 10, Neo4jNodeJobsTest.filter("semspect:LEFT_OBJECT_LABEL", "string", "between", "e")));
    }
}
