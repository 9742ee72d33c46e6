package de.cybenix.semspect.server.neo4japp.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.neo4j.configuration.connectors.BoltConnector;
import org.neo4j.harness.Neo4j;
import org.neo4j.harness.Neo4jBuilders;

/**
 * The web extension in a real Neo4j 4.4 host, mounted as an unmanaged extension the way
 * dbms.unmanaged_extension_classes mounts it: it serves the bundled frontend archive.
 */
class ResourceHostTest {

    private static Neo4j neo4j;

    @BeforeAll
    static void startHost() {
        neo4j = Neo4jBuilders.newInProcessBuilder()
                .withConfig(BoltConnector.enabled, false)
                .withUnmanagedExtension("/semspect", Resource.class)
                .build();
    }

    @AfterAll
    static void stopHost() {
        if (neo4j != null) {
            neo4j.close();
        }
    }

    private static HttpResponse<String> get(String path) throws Exception {
        URI uri = neo4j.httpURI().resolve(path);
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(uri).GET().build(),
                HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void servesTheBundledFrontend() throws Exception {
        HttpResponse<String> index = get("/semspect/index.html");
        assertEquals(200, index.statusCode());
        assertTrue(index.headers().firstValue("Content-Type").orElse("").startsWith("text/html"));
        assertTrue(index.body().contains("<html"), index.body());

        assertEquals(index.body(), get("/semspect/").body());
    }

    @Test
    void answersNotFoundForAFileTheFrontendLacks() throws Exception {
        assertEquals(404, get("/semspect/missing.js").statusCode());
    }
}
