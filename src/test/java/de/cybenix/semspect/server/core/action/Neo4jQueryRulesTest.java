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
        var table = json(people.read(RouteName.GET_CONNECTION_DETAILS, p -> new ConnectionDetailsActionImpl(
                p.serviceBundle().createDefinitionQueryBuilder().buildCountQuery("2", null, offset, limit, sort, order, state, List.of(filters)),
                p.labeler(), p.executor(), p.dossierViewService(), d -> Neo4jObjectRelationTest.connectionSource(p, d), p.serviceBundle())));
        List<String> rows = new ArrayList<>(List.of(table.get("count").asText()));
        table.get("rows").forEach(row -> rows.add(row.at("/1/label").asText() + "-" + row.at("/3/label").asText()));
        return rows;
    }

    @Test
    void relationTablesAreOrderedPagedAndFiltered() throws Exception {
        var livesIn = Neo4jObjectRelationTest.person("LIVES_IN", "City");
        assertEquals(List.of("3", "Eve-Paris", "Bob-Berlin", "Ada-Berlin"), table(livesIn, "semspect:LEFT_OBJECT_LABEL", "desc", 0, 10));
        assertEquals(List.of("3", "Bob-Berlin"), table(livesIn, "semspect:LEFT_OBJECT_LABEL", "asc", 1, 1));
        assertEquals(List.of("3", "Eve-Paris"), table(livesIn, "semspect:RIGHT_OBJECT_LABEL", "DESC", 0, 1));
        assertEquals(List.of("2", "Ada-Berlin", "Bob-Berlin"), table(livesIn, "semspect:LEFT_OBJECT_LABEL", "asc", 0, 10,
                Neo4jNodeJobsTest.filter("semspect:RIGHT_OBJECT_LABEL", "string", "eq", "Berlin")));
        assertEquals(List.of("1", "Eve-Paris"), table(livesIn, null, "asc", 0, 10, Neo4jNodeJobsTest.filter("semspect:LEFT_OBJECT_LABEL", "string", "like", "e")));
        // a person on both sides: each row from the one who knows to the one known
        assertEquals(List.of("2", "Ada-Bob", "Bob-Eve"), table(Neo4jObjectRelationTest.person("KNOWS", "Person"), "semspect:LEFT_OBJECT_LABEL", "asc", 0, 10));
        // the filter of the tree state's node 1 (people over 30)
        var older = Neo4jObjectRelationTest.person("LIVES_IN", "City").setFilter(Set.of(Neo4jNodeJobsTest.filter("age", "number", "gt", "30")));
        assertEquals(List.of("2", "Ada-Berlin", "Bob-Berlin"), table(older, "semspect:LEFT_OBJECT_LABEL", "asc", 0, 10));
        assertThrows(BadRequestException.class, () -> table(livesIn, null, "asc", 0, 10, Neo4jNodeJobsTest.filter("semspect:LEFT_OBJECT_LABEL", "string", "between", "e")));
    }
}
