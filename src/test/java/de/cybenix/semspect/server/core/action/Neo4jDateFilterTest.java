/*
 * Checks that date filters on the node details of Event nodes compare plain dates and zoned
 * date-times as calendar dates, including the no_value and any_value comparisons and a malformed
 * date. One graph is built once before all the tests and closed after them. The helper details
 * builds a node-details action for a root of category Event with a single filter, and returns the
 * row labels sorted by name.
 */
package de.cybenix.semspect.server.core.action;

import static de.cybenix.semspect.server.neo4japp.context.PeopleGraph.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryIdsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;
import de.cybenix.semspect.server.neo4japp.context.PeopleGraph;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.neo4j.graphdb.QueryExecutionException;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The plug-in's date filters on dates and zoned date-times, as node details filtered by them. */
class Neo4jDateFilterTest {

    /**
     * This field is static because JUnit's BeforeAll and AfterAll methods must be static under the
     * default per-method lifecycle.
     */
    static PeopleGraph events;

    @BeforeAll
    static void start() throws Exception {
        // Two events carry a date property on, and one carries a zoned datetime at but no on, so
        // filters on on and on at each see a different subset.
        events = new PeopleGraph("CREATE (:Event {name: 'Launch', on: date('2024-03-01')}), (:Event {name: 'Party', on: date('2024-07-15')}),"
                + " (:Event {name: 'Talk', at: datetime('2024-05-02T10:00:00Z')})");
    }

    @AfterAll
    static void stop() {
        // Releases the graph once every test in the class has run.
        events.close();
    }

    static List<String> details(AbstractFilterDTO filter) throws Exception {
        // Node 1 is the root of a tree with the single category Event, so the details are the
        // Event nodes that pass the filter.
        var state = new TreeStateNodeDTO().setId("1").setCategoryIds(CategoryIdsDTO.createSingleton("Event"));
        // Offset 0 and limit 10 cover all three events, and sorting by name ascending gives a
        // fixed order to compare against.
        var details = json(events.read(RouteName.GET_NODE_DETAILS, p -> new NodeDetailsFetchAction(
                p.serviceBundle().createNodeQueryBuilder().buildQuery("1", "", 0, 10, "name", "asc", state, List.of(filter)),
                d -> new ObjectDossierStreamSource(d, p.modelQuery(), p.definitionStore(), p.dossierFieldService(), p.viewFactory()),
                p.serviceBundle())));
        List<String> names = new ArrayList<>();
        // The label of each row's first cell is collected in the order the query returned the
        // rows.
        details.get("rows").forEach(row -> names.add(row.at("/0/label").asText()));
        return names;
    }

    @Test
    void datesAreComparedAsDates() throws Exception {
        // Only Party (July 15) lies after April 1, while Launch (March 1) lies before it.
        assertEquals(List.of("Party"), details(Neo4jNodeJobsTest.filter("on", "date", "gt", "2024-04-01")));
        assertEquals(List.of("Launch"), details(Neo4jNodeJobsTest.filter("on", "date", "lt", "2024-04-01")));
        assertEquals(List.of("Party"), details(Neo4jNodeJobsTest.filter("on", "date", "eq", "2024-07-15")));
        // a zoned date-time is cut to its date
        assertEquals(List.of("Talk"), details(Neo4jNodeJobsTest.filter("at", "date", "gt", "2024-05-01")));
        // 2024-05-02T10:00Z cut to its date equals 2024-05-02, so eq matches it, while lt on that
        // same day does not.
        assertEquals(List.of("Talk"), details(Neo4jNodeJobsTest.filter("at", "date", "eq", "2024-05-02")));
        assertEquals(List.of(), details(Neo4jNodeJobsTest.filter("at", "date", "lt", "2024-05-02")));
        // no_value matches the only event without an on property, Talk, and any_value matches the
        // two that have one, listed by name.
        assertEquals(List.of("Talk"), details(Neo4jNodeJobsTest.filter("on", "date", "no_value", "")));
        assertEquals(List.of("Launch", "Party"), details(Neo4jNodeJobsTest.filter("on", "date", "any_value", "")));
        // an impossible date fails in the host, and the next request still answers
        assertThrows(QueryExecutionException.class, () -> details(Neo4jNodeJobsTest.filter("on", "date", "gt", "2024-13-45")));
        assertEquals(List.of("Party"), details(Neo4jNodeJobsTest.filter("on", "date", "gt", "2024-04-01")));
    }
}
