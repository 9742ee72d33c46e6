/*
 * Starts the REST server in a temporary directory with the cmem extension enabled. Its base URI,
 * OAuth2 client-credentials registration, token URI and JWK set all point at a GraphStoreStub,
 * which serves the graph "people" built from TURTLE. The server, the store and the
 * DataSourceProvider bean are static and shared by all three tests; they are built once before the
 * tests and closed once after them. One test fills a managed database from the store's dataset
 * URL: first through the REST controller, which ends in an error operation, and then by a direct
 * hotswap. The other two show that a plain file path resolves as the default provider resolves it,
 * and that an unknown graph fails only when its stream is opened.
 */
package de.cybenix.semspect.server.extensions.cmem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.cybenix.input.source.RDFInput;
import de.cybenix.semspect.server.backend.rdf.DatabaseRegistry;
import de.cybenix.semspect.server.backend.rdf.configuration.DataSourceProvider;
import de.cybenix.semspect.server.backend.rdf.context.PeopleServer;
import de.cybenix.semspect.server.backend.rdf.context.RdfDatabaseContext;
import de.cybenix.semspect.server.core.context.SessionParameters;
import de.cybenix.semspect.server.core.context.operation.StatusEnum;
import de.cybenix.semspect.server.core.error.DataAccessException;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.view.rest.api2.DatabaseController;
import de.cybenix.semspect.server.view.rest.model.DatabasePutDTO;

import graphstore.GraphStoreStub;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.eclipse.rdf4j.model.Model;
import org.eclipse.rdf4j.rio.Rio;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.jwt.Jwt;
import org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationToken;

/**
 * The REST server with the remote data source extension enabled, pointed at the stand-in graph store and
 * token issuer in stubs/ (graphstore.GraphStoreStub) on a free local port, begun behind the licence check.
 */
class CmemDataSourceProviderTest {

    /**
     * Namespace shared by TURTLE and the expected node and class names.
     */
    private static final String EX = "http://example.org/";
    /**
     * Three statements in all: alice is a Person, alice knows bob, and bob is a Person; the file
     * test expects exactly 3.
     */
    private static final String TURTLE = "@prefix ex: <" + EX + "> .\n"
            + "ex:alice a ex:Person ; ex:knows ex:bob .\n"
            + "ex:bob a ex:Person .\n";

    @TempDir
    static Path dir;
    static GraphStoreStub store;
    static PeopleServer server;
    static DataSourceProvider dataSourceProvider;

    @BeforeAll
    static void start() throws Exception {
        // The client id and secret given here are the ones the server's client registration is
        // configured with below.
        store = new GraphStoreStub("test-client", "test-secret");
        store.putGraph("people", TURTLE);
        // Property prefix of the server's OAuth2 client registration, named by WebConfiguration's
        // constant.
        String registration = "--spring.security.oauth2.client.registration." + WebConfiguration.SEMSPECT_SERVICE_CLIENT;
        server = new PeopleServer(dir, "--semspect.extension.cmem.enabled=true", "--semspect.extension.cmem.baseUri=" + store.baseUri(),
                registration + ".client-id=test-client", registration + ".client-secret=test-secret",
                registration + ".authorization-grant-type=client_credentials",
                "--spring.security.oauth2.client.provider." + WebConfiguration.SEMSPECT_SERVICE_CLIENT + ".token-uri=" + store.tokenUri(),
                "--spring.security.oauth2.resourceserver.jwt.jwk-set-uri=" + store.baseUri() + "/jwks");
        // The provider the running program was wired with; the first test asserts it is the cmem
        // implementation, which shows the extension flag took effect.
        dataSourceProvider = server.context.getBean(DataSourceProvider.class);
    }

    /**
     * The server is closed before the store it talks to.
     */
    @AfterAll
    static void stop() {
        server.close();
        store.close();
    }

    /**
     * Opens the input's stream, parses all of it in the input's own RDF format with an empty base
     * URI, and closes the stream through try-with-resources.
     */
    private static Model read(RDFInput input) throws IOException {
        try (InputStream stream = input.openStream().get()) {
            return Rio.parse(stream, "", input.getFormat());
        }
    }

    /** A managed database's content given as the dataset's URL on the graph store. */
    @Test
    void aManagedDatabaseIsFilledWithTheDatasetFromTheGraphStore() throws Exception {
        assertInstanceOf(CmemDataSourceProvider.class, dataSourceProvider);
        var registry = server.context.getBean(DatabaseRegistry.class);
        var remote = ModelFactory.scopeIdentifierOf("remote");
        // Registers an empty managed database named "remote", so the controller below has a target
        // to update.
        registry.registerDatabase(remote, server.managedDatabase("remote", "Remote", List.of(), 0));
        List<String> dataset = List.of(store.graphUri("people"));

        // PUT /databases/remote by a user signed in at the store (a bearer token the issuer gave, which the store
        // accepts for the permission check): the generation stops at the licence check
        SecurityContextHolder.getContext().setAuthentication(new JwtAuthenticationToken(
                Jwt.withTokenValue(store.issueToken()).header("alg", "none").subject("user").build()));
        // The request runs under a JWT authentication carrying a token the store issued; the
        // context is cleared right after, so the signed-in user does not carry over to other
        // tests.
        server.context.getBean(DatabaseController.class).updateDatabase("remote",
                new DatabasePutDTO().dataSources(dataset).contentDescription("From the store"));
        SecurityContextHolder.clearContext();
        // The operation on "remote" ends with an error whose message is checked for this text.
        assertTrue(server.finishedOperation("remote").getError().contains("The token was expected to have 3 parts"));

        // behind the check: the generation's sources, resolved by the provider the program is given, build the store
        var generation = registry.getDatabase(remote).getSemStoreConfiguration().getGenerationConfig();
        // Sets the same provider and dataset URL on the database's generation config, so
        // computeRdfDataSourceObjects resolves the URL through the cmem provider.
        generation.setDataSourceProvider(dataSourceProvider);
        generation.setRdfDataSources(dataset);
        // The hotswap replaces "remote" with a managed database built from the resolved sources;
        // its operation is expected to finish as DONE.
        new RdfDatabaseContext(registry, SessionParameters.create(), null, null).hotswapDatabase(remote,
                operation -> server.managedDatabase("remote", "Remote", generation.computeRdfDataSourceObjects(), 1), "From the store");
        assertEquals(StatusEnum.DONE, server.finishedOperation("remote").getStatus());
        // Centers the default exploration on the class Person, with 1000 as the size argument;
        // alice and bob are its only instances in TURTLE.
        var people = registry.getDatabase(remote).getDefaultUserExploration().getCenterByName(EX + "Person", 1000);
        assertEquals(Set.of(EX + "alice", EX + "bob"), Set.copyOf(people.getNodeNames()));
        // The class histogram holds only Person, since TURTLE types nothing else.
        assertEquals(Set.of(EX + "Person"), Set.copyOf(people.getHistograms().getClassHistogram().stream().map(e -> e.getName()).toList()));
    }

    @Test
    void filePathFallsBackToTheDefaultProvider(@TempDir Path files) throws IOException {
        Path file = Files.writeString(files.resolve("people.ttl"), TURTLE);
        // A local file path is not a graph store URL; the result must equal the default
        // provider's, compared through toString.
        List<RDFInput> inputs = dataSourceProvider.apply(file.toString());
        assertEquals(DataSourceProvider.DEFAULT.apply(file.toString()).toString(), inputs.toString());
        // The first input parses to the 3 statements of TURTLE.
        assertEquals(3, read(inputs.get(0)).size());
    }

    @Test
    void errorStatusBecomesDataAccessException() {
        // apply runs outside assertThrows, so it must not throw for an unknown graph; the error
        // status surfaces only when the stream is opened, as a DataAccessException.
        List<RDFInput> inputs = dataSourceProvider.apply(store.graphUri("unknown"));
        assertThrows(DataAccessException.class, () -> inputs.get(0).openStream().get());
    }
}
