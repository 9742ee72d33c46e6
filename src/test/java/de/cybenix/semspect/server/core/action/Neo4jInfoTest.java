/*
 * Checks the info action's data summary over the people graph: the total object count, the
 * histograms per category and per relation, the store's change-detection status, and the backend
 * version string. Each action is built from the request context inside PeopleGraph.read, and its
 * answer is parsed by json.
 */
package de.cybenix.semspect.server.core.action;

import static de.cybenix.semspect.server.neo4japp.context.PeopleGraph.json;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.neo4japp.context.PeopleGraph;

import org.junit.jupiter.api.Test;

/** In the plug-in, the info of the graph with its counts, and the backend version. */
class Neo4jInfoTest {

    @Test
    void theGraphIsDescribedWithItsCounts() throws Exception {
        try (var people = new PeopleGraph()) {
            var info = json(people.read(RouteName.GET_INFO, p -> new InfoActionImpl(p.categoryLabeler(), p.relationGraph(), p.messageLookup(),
                    p.dossierRenderer(), p.versionProvider(), p.revisionTracker(), p.serviceBundle())));
            assertEquals(5, info.at("/dataSummary/numberOfObjects").asInt());
            StringBuilder counts = new StringBuilder();
            // Flattens every histogram's items into id=count pairs in the order returned, so the
            // expected string also fixes the order of histograms and items.
            info.at("/dataSummary/histograms").forEach(h -> h.get("items").forEach(i -> counts.append(i.get("id").asText()).append('=').append(i.get("objectCount")).append(' ')));
            // The five objects are two cities and three people; TOP_RELATION's 5 equals KNOWS 2
            // plus LIVES_IN 3.
            assertEquals("City=2 Person=3 semspect::inNoCategory=0 KNOWS=2 LIVES_IN=3 TOP_RELATION=5 ", counts.toString());
            // a community host reports no change detection
            assertEquals("unavailable", info.at("/store/detectDataChanges").asText());
            assertEquals("DEVELOPMENT", json(people.read(RouteName.GET_BACKEND_VERSION, p -> new BackendVersionActionImpl(p.versionProvider())))
                    .get("backendVersion").asText());
        }
    }
}
