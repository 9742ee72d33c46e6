/*
 * Checks that the category forest over the test graph lists each label with its object count, and
 * that starting an exploration with one category gives a node with its count, histograms and
 * expansion options. Each request goes through PeopleGraph.read with a route name and a function
 * that builds the action from the request context, and json turns the answer into a tree for the
 * assertions. The helper start builds the load action with its follow-ups, and a category that is
 * no label makes it fail.
 */
package de.cybenix.semspect.server.core.action;

import static de.cybenix.semspect.server.neo4japp.context.PeopleGraph.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.cybenix.semspect.server.core.context.RequestContext;
import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.core.error.ElementLookupException;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.neo4japp.context.PeopleGraph;

import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

/** In the plug-in, the labels of the graph are the categories, with their counts; one starts an exploration. */
class Neo4jCategoriesTest {

    @Test
    void labelsComeBackWithCountsAndACategoryStartsTheExploration() throws Exception {
        try (var people = new PeopleGraph()) {
            var forest = json(people.read(RouteName.GET_CATEGORIES,
                    p -> new CategoryForestActionImpl(p.categoryLabeler(), p.serviceBundle())));
            // A TreeMap keys the counts by id, so the comparison does not depend on the order in
            // which the forest returns its categories.
            Map<String, Integer> counts = new TreeMap<>();
            forest.forEach(c -> counts.put(c.get("id").asText(), c.get("objectCount").asInt()));
            // Exactly two labels come back: City with two nodes and Person with three.
            assertEquals(Map.of("City", 2, "Person", 3), counts);

            var node = json(people.read(RouteName.START_WITH_CATEGORY, p -> start(p, "Person")));
            // The supplier form of the message renders the whole node only when the assertion
            // fails.
            assertEquals(3, node.get("objectCount").asInt(), node::toString);
            assertEquals("Person", node.at("/histograms/0/items/0/id").asText(), node::toString);
            Map<String, String> options = new TreeMap<>();
            // For each category reachable from Person, the id of its first relation: City over
            // LIVES_IN, and Person over KNOWS back to itself.
            node.at("/expansionOptions/categories").forEach(c -> options.put(c.get("id").asText(), c.at("/relations/0/id").asText()));
            assertEquals(Map.of("City", "LIVES_IN", "Person", "KNOWS"), options, node::toString);

            // Dog is no label of the graph, so the lookup inside the load action throws instead of
            // yielding an empty node.
            assertThrows(ElementLookupException.class, () -> people.read(RouteName.START_WITH_CATEGORY, p -> start(p, "Dog")));
        }
    }

    /** As the action factory starts with a category, its follow-up actions built as that factory builds them. */
    private static NodeLoadAction start(RequestContext p, String category) {
        // The two lambdas build the follow-up actions only once the loaded node exists, and each
        // gets that node as its argument.
        return new NodeLoadAction(p.dossierRenderer(), p.labeler(), ModelFactory.conceptOf(category), 10, p.executor(), p.categoryLabeler(),
                node -> new ExpansionOptionsActionImpl(node, p.modelQuery(), p.serviceBundle()),
                node -> new HistogramsActionImpl(node, p.modelQuery(), p.serviceBundle()), p.serviceBundle());
    }
}
