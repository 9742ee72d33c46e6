/*
 * Runs ExtractFrontend in a child JVM that uses the same java binary and classpath, and keeps its
 * combined output and exit code. One argument makes it copy the bundled frontend archive to that
 * path, byte for byte. Zero or two arguments make it exit with 1 and print usage, and with two it
 * creates no file "a".
 */
package de.cybenix.semspect.server.neo4japp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the tool as a user does, in its own JVM, since it ends with System.exit. */
class ExtractFrontendTest {

    @TempDir
    Path dir;

    private String output;

    /**
     * Merges stderr into stdout and reads all output before waitFor, so the child cannot block on
     * a full pipe and both streams end up in output.
     */
    private int run(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), ExtractFrontend.class.getName()));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        output = new String(process.getInputStream().readAllBytes());
        return process.waitFor();
    }

    @Test
    void copiesTheBundledArchiveToTheFile() throws Exception {
        Path out = dir.resolve("frontend.tgz");
        // Exit code 0 is required before the written file is compared with the classpath resource
        // of the same name.
        assertEquals(0, run(out.toString()));
        try (InputStream bundled = getClass().getClassLoader().getResourceAsStream(AppConfig.FRONTEND_ARCHIVE_NAME)) {
            assertArrayEquals(bundled.readAllBytes(), Files.readAllBytes(out));
        }
    }

    @Test
    void wrongArgumentCountExitsWithOne() throws Exception {
        assertEquals(1, run());
        assertTrue(output.contains("Usage"), output);
        assertEquals(1, run("a", "b"));
        // The relative path "a" resolves against the working directory; its absence shows that the
        // two-argument run wrote nothing there.
        assertFalse(Files.exists(Paths.get("a")));
    }
}
