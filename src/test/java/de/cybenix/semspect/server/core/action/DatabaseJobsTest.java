package de.cybenix.semspect.server.core.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.cybenix.input.source.RDFInput;
import de.cybenix.semspect.server.backend.rdf.DatabaseRegistry;
import de.cybenix.semspect.server.backend.rdf.context.PeopleServer;
import de.cybenix.semspect.server.backend.rdf.context.RdfDatabaseContext;
import de.cybenix.semspect.server.core.context.NoLicenceServerContext;
import de.cybenix.semspect.server.core.context.SessionParameters;
import de.cybenix.semspect.server.core.context.operation.StatusEnum;
import de.cybenix.semspect.server.core.model.ModelFactory;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Managed databases, begun behind the licence check: a database's creation and the filling of its content
 * build the store behind that check, so as a new user both stop there; the list, get and delete routes answer.
 */
class DatabaseJobsTest {

    static final String EX = "http://example.org/";
    static final ObjectMapper JSON = new ObjectMapper();

    @TempDir
    Path dir;

    @Test
    void aManagedDatabaseIsCreatedFilledReadBackAndDeleted() throws Exception {
        try (PeopleServer server = new PeopleServer(dir)) {
            var registry = server.context.getBean(DatabaseRegistry.class);
            var films = ModelFactory.scopeIdentifierOf("films");
            Path managed = dir.resolve("managed").resolve("films");

            // as a new user: the creation stops at the licence check before it builds a store, and registers nothing
            server.send("POST", "/databases/films", "{\"metadata\":{\"databaseCaption\":\"Films\"}}");
            assertTrue(registry.findDatabase(films).isEmpty());

            // behind the check: the empty database that the creation registers, then its content swapped for a small file
            registry.registerDatabase(films, server.managedDatabase("films", "Films", List.of(), 0));
            Path file = Files.writeString(dir.resolve("films.ttl"), "@prefix ex: <" + EX + "> .\n"
                    + "ex:alien a ex:Film ; ex:director ex:scott .\nex:blade a ex:Film ; ex:director ex:scott .\nex:scott a ex:Person .\n");
            var rdf = new RdfDatabaseContext(registry, SessionParameters.create(), null, null);
            rdf.hotswapDatabase(films,
                    operation -> server.managedDatabase("films", "Films", RDFInput.fromPath(file), 1), "Two films");
            assertEquals(StatusEnum.DONE, server.finishedOperation("films").getStatus());
            assertEquals(2, registry.getDatabase(films).getDefaultUserExploration().getCenterByName(EX + "Film", 1000).size());
            // behind the check the default user opens the filled database over the base context the swap built: a request
            // naming it answers from the swapped-in store (data version 1 in the upper half of the version key)
            NoLicenceServerContext.openContext(rdf, films);
            assertEquals("{\"backendDataVersion\":\"" + (1L << 32) + "\"}", server.send("GET", "/init?database=films", null).body());

            JsonNode listed = null;
            for (JsonNode database : JSON.readTree(server.send("GET", "/databases", null).body()).get("databases")) {
                listed = database.get("id").asText().equals("films") ? database : listed;
            }
            assertEquals(JSON.readTree(server.send("GET", "/databases/films", null).body()), listed);
            assertEquals("Films", listed.get("databaseCaption").asText());
            assertEquals("ready", listed.get("index").get("status").asText());
            // the data version 1 stands in the upper half of the version key, the store's revision (0) below
            assertEquals(String.valueOf(1L << 32), listed.get("dataVersion").asText());
            JsonNode filled = listed.get("operations").get(0);
            assertEquals(List.of("IMPORT_CONTENT", "done", "Two films"),
                    List.of(filled.get("type").asText(), filled.get("status").asText(), filled.get("description").asText()));

            // as a new user: filling the content reaches the licence check on the operation's thread; the content stays
            HttpResponse<String> put = server.send("PUT", "/databases/films", "{\"dataSources\":[\"" + file + "\"]}");
            assertEquals(200, put.statusCode(), put.body());
            assertEquals("IMPORT_CONTENT", JSON.readTree(put.body()).get("type").asText());
            assertTrue(server.finishedOperation("films").getError().contains("The token was expected to have 3 parts"));
            assertEquals(String.valueOf(1L << 32), JSON.readTree(server.send("GET", "/databases/films", null).body()).get("dataVersion").asText());

            assertEquals(204, server.send("DELETE", "/databases/films", null).statusCode());
            assertFalse(Files.exists(managed));
            assertEquals(List.of("people"), JSON.readTree(server.send("GET", "/databases", null).body()).findValuesAsText("id"));
            // an unknown database is not found; a taken name is a conflict
            HttpResponse<String> unknown = server.send("GET", "/databases/films", null);
            assertEquals(404, unknown.statusCode());
            assertEquals("{\"error\":\"not_found\",\"databaseId\":\"films\"}", unknown.body());
            assertEquals(404, server.send("DELETE", "/databases/films", null).statusCode());
            assertEquals(409, server.send("POST", "/databases/people", "{}").statusCode());
        }
    }
}
