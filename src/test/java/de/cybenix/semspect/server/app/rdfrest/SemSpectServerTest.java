/*
 * Starts SemSpectServer in a child JVM, passing Spring --key=value arguments that define one
 * generate-mode database over examples/people.ttl. It then checks the logged mode, the licence
 * error and exit code 1.
 */
package de.cybenix.semspect.server.app.rdfrest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the direct start with Spring arguments, in its own JVM. */
class SemSpectServerTest {

    @TempDir
    Path dir;

    @Test
    void generateModeTakesTheSpringArgumentsAndStopsAtTheLicenceCheck() throws Exception {
        // Port 0 and the temporary directories keep the run free of a fixed port and of index
        // files left by earlier runs.
        Process server = new ProcessBuilder(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), SemSpectServer.class.getName(),
                "--server.port=0",
                "--semspect.rdf.managed.indicesDirectory=" + dir.resolve("managed"),
                "--semspect.rdf.databases[0].database=people",
                "--semspect.rdf.databases[0].mode=generate",
                "--semspect.rdf.databases[0].indicesDirectory=" + dir.resolve("indices"),
                "--semspect.rdf.databases[0].indexing.rdfDataSources=" + Paths.get("examples/people.ttl").toAbsolutePath())
                .redirectErrorStream(true).start();
        // readAllBytes blocks until the child closes its output; exitValue below throws if the
        // child is still running after the 60-second wait.
        String log = new String(server.getInputStream().readAllBytes());
        server.waitFor(60, TimeUnit.SECONDS);
        assertTrue(log.contains("semspect.rdf.databases[0].mode=generate"), log);
        // without a licence the start stops at the check, with the program's own message
        assertTrue(log.contains("Error in configuration") && log.contains("Signature properties file not found"), log);
        assertEquals(1, server.exitValue());
    }
}
