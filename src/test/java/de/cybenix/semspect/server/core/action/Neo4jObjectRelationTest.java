/*
 * Checks, against a Neo4j graph of people, cities, authors and books, how one object's dossier,
 * expansion options and expansion are rendered, and how a relation between two tree nodes comes
 * out as a table, a CSV stream and query text. One PeopleGraph is built before both tests and
 * closed after them, and Ada's node id is read from it at start-up because several expected values
 * embed it. Each action runs through people.read with the route it serves, and json turns its
 * result into a tree the asserts walk by path. The static helpers person and connectionSource are
 * reused by Neo4jQueryRulesTest.
 */
package de.cybenix.semspect.server.core.action;

import static de.cybenix.semspect.server.neo4japp.context.PeopleGraph.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.cybenix.semspect.server.core.context.RequestContext;
import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.core.error.BadRequestException;
import de.cybenix.semspect.server.core.error.ElementLookupException;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.IdCollection;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.CSVDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryIdsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.QueryDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;
import de.cybenix.semspect.server.core.model.dossier.query.DossierEntry;
import de.cybenix.semspect.server.core.model.fetch.FetchStrategy;
import de.cybenix.semspect.server.core.model.graph.FilteredNodeImpl;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.selection.Selections;
import de.cybenix.semspect.server.neo4japp.context.PeopleGraph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 10 and 11 in the plug-in: an object's dossier, options and expansion; a relation's table, CSV and query. */
class Neo4jObjectRelationTest {

    /**
     * Shared by both tests: start opens it once and stop closes it once.
     */
    static PeopleGraph people;
    /**
     * Ada's database id as a decimal string. It is looked up rather than written as a literal, and
     * the expected predecessorIds and the first CSV data line are built from it.
     */
    static String ada;

    @BeforeAll
    static void start() throws Exception {
        // authors are labelled by their names, books by their titles
        people = new PeopleGraph(PeopleGraph.PEOPLE + ", (woolf:Author {name: 'Woolf'})-[:WROTE]->(:Book {title: 'The Waves'}),"
                + " (woolf)-[:WROTE]->(:Book {title: 'The Years'}), (woolf)-[:WROTE]->(:Book {title: 'Orlando'})");
        // The lookup runs in its own transaction, which try-with-resources closes. next() throws
        // if no Ada node exists, so start fails before any test runs.
        try (var tx = people.db.beginTx()) {
            // The titles are picked so that a "like The" filter later keeps The Waves and The
            // Years but not Orlando.
            ada = String.valueOf(tx.execute("MATCH (p:Person {name: 'Ada'}) RETURN id(p) AS id").next().get("id"));
        }
    }

    @AfterAll
    static void stop() {
        people.close();
    }

    /**
     * The id is wrapped without any check, so an id the graph lacks fails only when the action
     * runs. The selection is parsed from an empty list, which means no selection.
     */
    static ObjectDossierFetchAction dossier(RequestContext p, String id) {
        return new ObjectDossierFetchAction(ModelFactory.identifierOf(id), p.serviceBundle().createSelectionParser().parse(List.of()),
                p.dossierRenderer(), p.dossierFieldService(), p.localizedMessages(), p.viewFactory(), p.serviceBundle());
    }

    @Test
    void anObjectShowsItsDossierItsExpansionOptionsAndExpandsAlongARelation() throws Exception {
        var dossier = json(people.read(RouteName.GET_OBJECT_DOSSIER, p -> dossier(p, ada)));
        assertEquals("Ada", dossier.get("label").asText());
        // Joins five JSON pieces: the values of the first field in section 0 (the labels,
        // ["Person"]), then the id and values of the first two fields in section 1. Age comes
        // before name in that order.
        assertEquals("[\"Person\"] age [\"36\"] name [\"Ada\"]", dossier.at("/dossier/0/fields/0/values") + " " + dossier.at("/dossier/1/fields/0/id").asText() + " "
                + dossier.at("/dossier/1/fields/0/values") + " " + dossier.at("/dossier/1/fields/1/id").asText() + " " + dossier.at("/dossier/1/fields/1/values"));
        // An unknown id makes the action throw ElementLookupException instead of returning an
        // empty dossier.
        assertThrows(ElementLookupException.class, () -> people.read(RouteName.GET_OBJECT_DOSSIER, p -> dossier(p, "999")));

        // The node named "gen_id" fetches only Ada's id, so the options count just her neighbours.
        var options = json(people.read(RouteName.GET_OBJECT_EXPANSION_OPTIONS, p -> new ExpansionOptionsActionImpl(
                new FilteredNodeImpl(ModelFactory.identifierOf("gen_id"), Selections.empty(),
                        new FetchStrategy(IdCollection.of(ModelFactory.identifierOf(ada))), PropertyFilter.EMPTY, Collections.emptySet(), true),
                p.modelQuery(), p.serviceBundle())));
        List<String> found = new ArrayList<>();
        // Each category is reduced to "id relation direction count" so that one list comparison
        // covers all of them.
        options.get("categories").forEach(c -> found.add(c.get("id").asText() + " " + c.at("/relations/0/id").asText() + " "
                + c.at("/relations/0/direction").asText() + " " + c.get("objectCount")));
        // Ada has one outgoing LIVES_IN to a City and one outgoing KNOWS to a Person, each counted
        // 1. The order City before Person is part of the assertion.
        assertEquals(List.of("City LIVES_IN outgoing 1", "Person KNOWS outgoing 1"), found);

        // This expands from Ada along LIVES_IN into City with a limit of 1000. The lambda supplies
        // the expansion the action delegates to, using the same node as source and target.
        var expanded = json(people.read(RouteName.EXPAND_OBJECT, p -> new RelatedNodesAction(
                ModelFactory.identifierOf(ada), ModelFactory.topConceptOf("LIVES_IN"), Direction.OUTGOING,
                ModelFactory.conceptOf("City"), 1000, p.dossierRenderer(), p.localizedMessages(),
                (node, max) -> Neo4jNodeJobsTest.expansion(p, node, node, max))));
        // Berlin's predecessorIds holds Ada's id, which links the expanded object back to the one
        // it was reached from.
        assertEquals("Berlin [\"" + ada + "\"]", expanded.at("/objects/0/label").asText() + " " + expanded.get("predecessorIds"));
        assertEquals(1, expanded.get("objectCount").asInt());
    }

    /**
     * Builds node "1" (Person), expanded into node "2" along the given relation to the given
     * category. The query builders below address node "2", so these ids must stay in step with
     * them.
     */
    static TreeStateNodeDTO person(String relation, String category) {
        var person = new TreeStateNodeDTO().setId("1").setCategoryIds(CategoryIdsDTO.createSingleton("Person"));
        person.addExpansion("2", relation, category, Direction.OUTGOING);
        return person;
    }

    /**
     * The actions take this as a function of a DossierEntry rather than as a ready object.
     */
    static ResultSupplier connectionSource(RequestContext p, DossierEntry dossier) {
        return new ResultSupplierImpl(dossier, p.definitionStore(), p.dossierViewService(), p.connectionLookup(),
                p.dossierRenderer(), p.viewFactory(), p.dossierPropertyStore(), p.routeName());
    }

    @Test
    void aRelationListsItsConnectionsAsTableCsvAndQuery() throws Exception {
        // Node "2", offset 0, limit 10, no sort field, no filters. The count of 3 is the three
        // LIVES_IN edges: Ada and Bob to Berlin, Eve to Paris.
        var table = json(people.read(RouteName.GET_CONNECTION_DETAILS, p -> new ConnectionDetailsActionImpl(
                p.serviceBundle().createDefinitionQueryBuilder().buildCountQuery("2", null, 0, 10, null, "asc", person("LIVES_IN", "City"), List.of()),
                p.labeler(), p.executor(), p.dossierViewService(), d -> connectionSource(p, d), p.serviceBundle())));
        assertEquals(3, table.get("count").asInt());
        List<String> rows = new ArrayList<>();
        // Cells 1, 3 and 4 hold the source label, target label and relation label, in the same
        // order as the CSV header columns.
        table.get("rows").forEach(row -> rows.add(row.at("/1/label").asText() + "-" + row.at("/3/label").asText() + " " + row.at("/4/label").asText()));
        assertEquals(List.of("Ada-Berlin LIVES_IN", "Bob-Berlin LIVES_IN", "Eve-Paris LIVES_IN"), rows);
        // buildBatchQuery takes the same node and paging, and the result is cast to CSVDTO to
        // reach its line stream.
        var csv = (CSVDTO) people.read(RouteName.GET_CONNECTION_DETAILS_CSV, p -> new CsvExportActionImpl(
                p.serviceBundle().createDefinitionQueryBuilder().buildBatchQuery("2", null, 0, 10, null, "asc", List.of(), person("LIVES_IN", "City"), List.of()),
                p.dossierViewService(), d -> connectionSource(p, d), p.serviceBundle()));
        // the lines stream from the query's open session, which closing the stream ends (a procedure's caller closes it)
        try (var lines = csv.getCSVStream()) {
            // Only the header and Ada's row are checked. Each line ends in "\n", and the relation
            // column carries the direction. The target id 3 is a literal, so this line depends on
            // the ids the database hands out.
            assertEquals(List.of("Source;Source label;Target;Target label;Relation\n", ada + ";Ada;3;Berlin;LIVES_IN outgoing\n"),
                    lines.limit(2).toList());
        }
        // buildPagedQuery with the same state; QueryActionImpl returns the Cypher text.
        String query = ((QueryDTO) people.read(RouteName.GET_CONNECTION_DETAILS_QUERY, p -> new QueryActionImpl(
                p.serviceBundle().createDefinitionQueryBuilder().buildPagedQuery("2", null, 0, 10, null, "asc", List.of(), person("LIVES_IN", "City"), List.of()),
                p.labelProvider()))).getQuery();
        // The query is passed as the failure message so that a mismatch prints it. Labels and the
        // relation type are backtick-quoted.
        assertTrue(query.startsWith("MATCH (root:`Person`)-[root_to_out:`LIVES_IN`]->(out:`City`)"), query);
        // The built text is run directly, and its LEFT_LABEL_OBJECT and RIGHT_LABEL_OBJECT columns
        // are read. The results are sorted so the assertion does not depend on row order.
        try (var tx = people.db.beginTx()) {
            assertEquals(List.of("Ada-Berlin", "Bob-Berlin", "Eve-Paris"), tx.execute(query).stream()
                    .map(row -> row.get("LEFT_LABEL_OBJECT") + "-" + row.get("RIGHT_LABEL_OBJECT")).sorted().toList(), query);
        }
        // the two ends label their objects by different properties: each label column reads its own end's
        var author = new TreeStateNodeDTO().setId("1").setCategoryIds(CategoryIdsDTO.createSingleton("Author"));
        author.addExpansion("2", "WROTE", "Book", Direction.OUTGOING);
        // Filtering on the right label "like The" keeps two of Woolf's three books. This shows the
        // right label column reads the book's title, not a name.
        var books = json(people.read(RouteName.GET_CONNECTION_DETAILS, p -> new ConnectionDetailsActionImpl(
                p.serviceBundle().createDefinitionQueryBuilder().buildCountQuery("2", null, 0, 10, null, "asc", author,
                        List.of(Neo4jNodeJobsTest.filter("semspect:RIGHT_OBJECT_LABEL", "string", "like", "The"))),
                p.labeler(), p.executor(), p.dossierViewService(), d -> connectionSource(p, d), p.serviceBundle())));
        List<String> written = new ArrayList<>();
        books.get("rows").forEach(row -> written.add(row.at("/1/label").asText() + "-" + row.at("/3/label").asText()));
        assertEquals(List.of("Woolf-The Waves", "Woolf-The Years"), written.stream().sorted().toList());
        // Node "7" is not in the state, so building its query is refused as a bad request.
        assertThrows(BadRequestException.class, () -> people.read(RouteName.GET_CONNECTION_DETAILS_QUERY, p -> new QueryActionImpl(
                p.serviceBundle().createDefinitionQueryBuilder().buildPagedQuery("7", null, 0, 10, null, "asc", List.of(), person("LIVES_IN", "City"), List.of()),
                p.labelProvider())));
    }
}
