package de.cybenix.semspect.server.extensions.cmem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.cybenix.input.source.RDFInput;
import de.cybenix.input.source.StreamRdfSource;
import de.cybenix.semspect.server.backend.rdf.configuration.DataSourceProvider;
import de.cybenix.semspect.server.core.error.DataAccessException;
import de.cybenix.semspect.server.extensions.cmem.authorization.AuthorizationService;
import de.cybenix.semspect.server.view.rest.ServerConfiguration;

import graphstore.GraphStoreStub;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.rdf4j.model.Model;
import org.eclipse.rdf4j.rio.RDFFormat;
import org.eclipse.rdf4j.rio.Rio;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Runs the extension's configuration against the stand-in graph store and token issuer in
 * stubs/ (graphstore.GraphStoreStub), started on a free local port.
 */
@SpringBootTest(classes = CmemDataSourceProviderTest.Context.class)
class CmemDataSourceProviderTest {

    private static final String TURTLE = "@prefix ex: <http://example.org/> .\n"
            + "ex:alice a ex:Person ; ex:knows ex:bob .\n"
            + "ex:bob a ex:Person .\n";

    private static final GraphStoreStub STORE = startStore();

    @Configuration
    @EnableAutoConfiguration
    @Import({ WebConfiguration.class, ClientProvider.class, CmemDataSourceConfiguration.class, AuthorizationService.class,
              ServerConfiguration.class })
    static class Context {
    }

    private static GraphStoreStub startStore() {
        try {
            GraphStoreStub store = new GraphStoreStub("test-client", "test-secret");
            store.putGraph("people", TURTLE);
            return store;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) {
        String registration = "spring.security.oauth2.client.registration." + WebConfiguration.SEMSPECT_SERVICE_CLIENT;
        registry.add("semspect.extension.cmem.enabled", () -> "true");
        registry.add("semspect.extension.cmem.baseUri", STORE::baseUri);
        registry.add(registration + ".client-id", () -> "test-client");
        registry.add(registration + ".client-secret", () -> "test-secret");
        registry.add(registration + ".authorization-grant-type", () -> "client_credentials");
        registry.add("spring.security.oauth2.client.provider." + WebConfiguration.SEMSPECT_SERVICE_CLIENT + ".token-uri", STORE::tokenUri);
        registry.add("spring.security.oauth2.resourceserver.jwt.jwk-set-uri", () -> STORE.baseUri() + "/jwks");
    }

    @AfterAll
    static void stopStore() {
        STORE.close();
    }

    @Autowired
    private DataSourceProvider dataSourceProvider;

    private static Model read(RDFInput input) throws IOException {
        try (InputStream stream = input.openStream().get()) {
            return Rio.parse(stream, "", input.getFormat());
        }
    }

    @Test
    void httpDataSourceIsFetchedWithTheServiceToken() throws IOException {
        assertInstanceOf(CmemDataSourceProvider.class, dataSourceProvider);
        List<RDFInput> inputs = dataSourceProvider.apply(STORE.graphUri("people"));
        assertEquals(1, inputs.size());
        assertInstanceOf(StreamRdfSource.class, inputs.get(0));
        assertEquals(Rio.parse(new StringReader(TURTLE), "", RDFFormat.TURTLE), read(inputs.get(0)));
    }

    @Test
    void filePathFallsBackToTheDefaultProvider(@TempDir Path dir) throws IOException {
        Path file = Files.writeString(dir.resolve("people.ttl"), TURTLE);
        List<RDFInput> inputs = dataSourceProvider.apply(file.toString());
        assertEquals(DataSourceProvider.DEFAULT.apply(file.toString()).toString(), inputs.toString());
        assertEquals(3, read(inputs.get(0)).size());
    }

    @Test
    void errorStatusBecomesDataAccessException() {
        List<RDFInput> inputs = dataSourceProvider.apply(STORE.graphUri("unknown"));
        assertThrows(DataAccessException.class, () -> inputs.get(0).openStream().get());
    }
}
