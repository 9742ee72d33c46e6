package de.cybenix.semspect.server.app.rdfrest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the smart-mode start as a user does, in its own JVM. */
class SemSpectServerSmartModeTest {

    @TempDir
    Path dir;

    private Process start(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), SemSpectServerSmartMode.class.getName()));
        command.addAll(List.of(args));
        return new ProcessBuilder(command).redirectErrorStream(true).start();
    }

    private static String outputOf(Process process) throws Exception {
        String output = new String(process.getInputStream().readAllBytes());
        process.waitFor(60, TimeUnit.SECONDS);
        return output;
    }

    @Test
    void helpAndVersion() throws Exception {
        String help = outputOf(start("help"));
        assertTrue(help.contains("run") && help.contains("purge"), help);
        Process version = start("--version");
        assertFalse(outputOf(version).isBlank());
        assertEquals(0, version.exitValue());
    }

    @Test
    void purgeDeletesTheIndicesDirectoryOnlyOnYes() throws Exception {
        Path indices = Files.createDirectories(dir.resolve("indices/db"));
        Process no = start("-s", dir.resolve("indices").toString(), "-dc", dir.toString(), "purge");
        no.getOutputStream().write("n\n".getBytes());
        no.getOutputStream().close();
        outputOf(no);
        assertTrue(Files.exists(indices));
        Process yes = start("-s", dir.resolve("indices").toString(), "-dc", dir.toString(), "purge");
        yes.getOutputStream().write("y\n".getBytes());
        yes.getOutputStream().close();
        outputOf(yes);
        assertFalse(Files.exists(dir.resolve("indices")));
    }

    @Test
    void runStartsTheServerWithTheCommandLineSettings() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Path managed = Files.createDirectories(dir.resolve("managed"));
        Path config = Files.writeString(dir.resolve("application.yaml"), "server:\n  port: " + port + "\n"
                + "semspect:\n  rdf:\n    managed:\n      indicesDirectory: '" + managed + "'\n");
        Path data = Paths.get("examples/people.ttl").toAbsolutePath();
        Process server = start("-s", dir.resolve("indices").toString(), "-dc", dir.resolve("configs").toString(),
                "-c", config.toString(), "run", data.toString(), "--clean");
        try {
            StringBuilder log = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(server.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null && !line.contains("Started ")) {
                log.append(line).append('\n');
            }
            assertTrue(log.toString().contains("semspect.rdf.databases[0].indexing.rdfDataSources=" + data), log.toString());
            assertTrue(log.toString().contains("semspect.rdf.databases[0].smart.cleanOption=DATA"), log.toString());
            assertTrue(log.toString().contains("semspect.rdf.databases[0].mode=smart"), log.toString());

            HttpClient client = HttpClient.newHttpClient();
            HttpResponse<String> health = client.send(HttpRequest.newBuilder(
                    URI.create("http://localhost:" + port + "/actuator/health")).build(), HttpResponse.BodyHandlers.ofString());
            assertTrue(health.body().contains("UP"), health.body());
            for (String page : List.of("/", "/index.html")) {
                HttpResponse<String> response = client.send(HttpRequest.newBuilder(
                        URI.create("http://localhost:" + port + page)).build(), HttpResponse.BodyHandlers.ofString());
                assertEquals(200, response.statusCode(), page);
                assertTrue(response.body().contains("<html>"), page);
            }
        } finally {
            server.destroy();
            server.waitFor(30, TimeUnit.SECONDS);
        }
    }
}
