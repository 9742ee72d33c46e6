/*
 * Mounts Resource as an unmanaged extension at /semspect in an in-process Neo4j host and sends it
 * requests over HTTP. One static host, started once for the class, answers the first two tests:
 * index.html is served as text/html, "/semspect/" returns the same body, and a missing file gets
 * 404. The third test needs the directory property set before Resource loads. It therefore starts
 * DirectoryHost in a child JVM with that property pointing at a temporary directory, and reads the
 * "status body" line the child prints.
 */
package de.cybenix.semspect.server.neo4japp.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.neo4j.configuration.connectors.BoltConnector;
import org.neo4j.harness.Neo4j;
import org.neo4j.harness.Neo4jBuilders;

/**
 * The web extension in a real Neo4j 4.4 host, mounted as an unmanaged extension the way
 * dbms.unmanaged_extension_classes mounts it: it serves the bundled frontend archive, or the
 * directory named by its JVM property.
 */
class ResourceHostTest {

    /**
     * Shared by the tests that run in this JVM; the directory test starts its own host in the
     * child process.
     */
    private static Neo4j neo4j;

    @TempDir
    Path dir;

    /**
     * Used both here and by DirectoryHost, so the child mounts the extension exactly as the shared
     * host does.
     */
    static Neo4j startHost() {
        return Neo4jBuilders.newInProcessBuilder()
                .withConfig(BoltConnector.enabled, false)
                .withUnmanagedExtension("/semspect", Resource.class)
                .build();
    }

    static HttpResponse<String> get(Neo4j host, String path) throws Exception {
        // The given path is absolute, so it replaces the path of the host's HTTP URI.
        URI uri = host.httpURI().resolve(path);
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(uri).GET().build(),
                HttpResponse.BodyHandlers.ofString());
    }

    @BeforeAll
    static void start() {
        neo4j = startHost();
    }

    @AfterAll
    static void stop() {
        // The null check covers a start that failed before neo4j was assigned.
        if (neo4j != null) {
            neo4j.close();
        }
    }

    @Test
    void servesTheBundledFrontend() throws Exception {
        HttpResponse<String> index = get(neo4j, "/semspect/index.html");
        assertEquals(200, index.statusCode());
        assertTrue(index.headers().firstValue("Content-Type").orElse("").startsWith("text/html"));
        assertTrue(index.body().contains("<html"), index.body());

        // The bare mount path must serve the same body as index.html.
        assertEquals(index.body(), get(neo4j, "/semspect/").body());
    }

    @Test
    void answersNotFoundForAFileTheFrontendLacks() throws Exception {
        assertEquals(404, get(neo4j, "/semspect/missing.js").statusCode());
    }

    /**
     * The served directory is chosen once, when the class loads, so this host runs in its own JVM
     * (see {@link DirectoryHost}).
     */
    @Test
    void servesTheDirectoryNamedByItsProperty() throws Exception {
        // Builds package/dist/app.js under dir; the property names dir itself, and the child is
        // expected to answer /semspect/app.js with this file's content.
        Path dist = Files.createDirectories(dir.resolve("package").resolve("dist"));
        Files.writeString(dist.resolve("app.js"), "console.log('served from the directory');");

        // The child gets the same java binary and classpath, these --add-opens flags, the
        // directory property and the path to request.
        List<String> command = new ArrayList<>(List.of(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "--add-opens=java.base/java.nio=ALL-UNNAMED", "--add-opens=java.base/java.io=ALL-UNNAMED",
                "--add-opens=java.base/sun.nio.ch=ALL-UNNAMED", "--add-opens=java.base/java.lang=ALL-UNNAMED",
                "-Dde.cybenix.semspect.server.frontend.directory=" + dir,
                "-cp", System.getProperty("java.class.path"), DirectoryHost.class.getName(), "/semspect/app.js"));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        // The child's output is the failure message; a nonzero exit means the host failed before
        // printing.
        assertEquals(0, process.waitFor(), output);
        // DirectoryHost prints the status code, a space, then the body, so this expects a 200
        // carrying the file's exact content.
        assertTrue(output.contains("200 console.log('served from the directory');"), output);
    }

    /** Starts the host, prints the status and body of one path, and stops. */
    static class DirectoryHost {
        /**
         * args[0] is the one path requested; System.exit(0) after the host closes ends the JVM
         * even if threads the host started are still alive.
         */
        public static void main(String[] args) throws Exception {
            try (Neo4j host = startHost()) {
                HttpResponse<String> response = get(host, args[0]);
                System.out.println(response.statusCode() + " " + response.body());
            }
            System.exit(0);
        }
    }
}
