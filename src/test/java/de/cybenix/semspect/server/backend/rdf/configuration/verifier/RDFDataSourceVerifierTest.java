/*
 * Wraps files in PlainFileSource and runs RDFDataSourceVerifier on a supplier of them. An existing
 * empty file passes, and a path never created throws ConfigurationException.
 */
package de.cybenix.semspect.server.backend.rdf.configuration.verifier;

import static org.junit.jupiter.api.Assertions.assertThrows;

import de.cybenix.input.source.PlainFileSource;
import de.cybenix.semspect.server.core.error.ConfigurationException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The data source check of the generate and smart starts: a source file must be there and readable. */
class RDFDataSourceVerifierTest {

    @TempDir
    Path dir;

    @Test
    void aReadableFilePassesAMissingOneFails() throws Exception {
        // The file is empty on purpose: the check concerns whether it exists and can be read, not
        // what it holds.
        var people = new PlainFileSource(Files.writeString(dir.resolve("people.ttl"), "").toFile());
        new RDFDataSourceVerifier(() -> List.of(people), false).verify();
        var missing = new PlainFileSource(dir.resolve("missing.ttl").toFile());
        assertThrows(ConfigurationException.class, () -> new RDFDataSourceVerifier(() -> List.of(missing), false).verify());
    }
}
