/*
 * Starts SemSpectServerSmartMode in a child JVM with command-line arguments and checks its output
 * and exit codes. It covers the help and version text, the yes/no confirmation of purge read from
 * stdin, and how run turns its options into Spring database settings before it stops at the
 * licence check.
 */
package de.cybenix.semspect.server.app.rdfrest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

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

    /**
     * Uses the running JVM's own java binary and class path, so the child sees the same classes as
     * the test.
     */
    private Process start(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), SemSpectServerSmartMode.class.getName()));
        command.addAll(List.of(args));
        return new ProcessBuilder(command).redirectErrorStream(true).start();
    }

    /**
     * readAllBytes returns only at end of stream, and the 60-second wait then bounds the exit;
     * exitValue throws if the process has not ended.
     */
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
        // A nested db directory gives the indices directory content, so the check shows whether
        // the whole tree is removed.
        Path indices = Files.createDirectories(dir.resolve("indices/db"));
        Process no = start("-s", dir.resolve("indices").toString(), "-dc", dir.toString(), "purge");
        // Closing stdin after the answer ends the input, so the prompt gets its answer followed by
        // end of stream instead of waiting.
        no.getOutputStream().write("n\n".getBytes());
        no.getOutputStream().close();
        outputOf(no);
        assertTrue(Files.exists(indices));
        Process yes = start("-s", dir.resolve("indices").toString(), "-dc", dir.toString(), "purge");
        yes.getOutputStream().write("y\n".getBytes());
        yes.getOutputStream().close();
        outputOf(yes);
        // Only the y answer removes the directory given with -s, together with everything inside
        // it.
        assertFalse(Files.exists(dir.resolve("indices")));
    }

    @Test
    void runPassesTheCommandLineSettingsAndStopsAtTheLicenceCheck() throws Exception {
        // Port 0 lets the server bind any free port, so the run never depends on a fixed one.
        Path config = Files.writeString(dir.resolve("application.yaml"), "server:\n  port: 0\n");
        Path data = Paths.get("examples/people.ttl").toAbsolutePath();
        Process server = start("-s", dir.resolve("indices").toString(), "-dc", dir.resolve("configs").toString(),
                "-c", config.toString(), "run", data.toString(), "--clean");
        String log = outputOf(server);
        // The data file of run, --clean and the smart mode must each appear in the log as a
        // databases[0] property; --clean shows up as cleanOption DATA.
        assertTrue(log.contains("semspect.rdf.databases[0].indexing.rdfDataSources=" + data), log);
        assertTrue(log.contains("semspect.rdf.databases[0].smart.cleanOption=DATA"), log);
        assertTrue(log.contains("semspect.rdf.databases[0].mode=smart"), log);
        // without a licence the start stops at the check, with the program's own message
        assertTrue(log.contains("Error in configuration") && log.contains("Signature properties file not found"), log);
        assertEquals(1, server.exitValue());
    }
}
