/*
 * Writes a YAML configuration into a temporary directory and starts TestConfiguration in a child
 * JVM, with system properties pointing at that file. The tests then check the exit code and the
 * merged output. A valid file must print the effective settings and exit with 0. An invalid
 * setting or broken YAML must print an error and exit with 1.
 */
package de.cybenix.semspect.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the configuration check as a user does, in its own JVM, since it ends with System.exit. */
class TestConfigurationTest {

    @TempDir
    Path dir;

    private String output;

    /**
     * Each call rewrites config.yaml and the part files, so one test may call run twice; output
     * then holds only the last run's text.
     */
    private int run(String config) throws Exception {
        Path file = dir.resolve("config.yaml");
        Files.writeString(file, config);
        List<String> command = new ArrayList<>(List.of(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dde.cybenix.semspect.server.data.path=" + dir.resolve("data"),
                "-Dde.cybenix.semspect.server.configuration.path=" + file));
        // The facets, dossier and category files each get an empty YAML map, so the tests vary
        // only config.yaml.
        for (String part : List.of("facets", "dossier", "category")) {
            Path partFile = Files.writeString(dir.resolve(part + ".yaml"), "{}\n");
            command.add("-Dde.cybenix.semspect.server.configuration." + part + ".path=" + partFile);
        }
        // The class path and the main class come after every -D option, because the java launcher
        // reads options only before the main class.
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), TestConfiguration.class.getName()));
        // Stderr is merged into stdout, and the stream is read to its end before waitFor, so the
        // child cannot stall on a full pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        output = new String(process.getInputStream().readAllBytes());
        return process.waitFor();
    }

    @Test
    void validConfigurationPrintsTheEffectiveSettings() throws Exception {
        assertEquals(0, run("version: 2\nlicense:\n  session-keep-alive-minutes: 20\n"), output);
        assertTrue(output.contains("Effective settings"), output);
        assertTrue(output.contains("session-keep-alive-minutes: 20"), output);
    }

    @Test
    void invalidConfigurationPrintsTheErrorsAndExitsWithOne() throws Exception {
        // The first file parses but carries a rejected setting, while the second breaks the YAML
        // itself; the two runs expect different messages.
        assertEquals(1, run("version: 2\nsettings:\n  users: 5\n"), output);
        assertTrue(output.contains("Error during parsing of file"), output);
        assertEquals(1, run("version: [\n"), output);
        assertTrue(output.contains("Was not able to load config file"), output);
    }
}
