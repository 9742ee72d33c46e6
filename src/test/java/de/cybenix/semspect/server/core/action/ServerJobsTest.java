/*
 * Tests the server's session, identifier and reload actions against one PeopleServer, which is
 * started once in a shared temporary directory and closed after all tests. The session tests build
 * their own MapSessionManager with small limits, so they do not touch the server's sessions. The
 * identifier test runs its actions through server.run with the user's ServerSettings, then renders
 * data URLs against a separately built store. The ContextRegistry singleton is shared state: the
 * reload test empties it and leaves the licence failing, so the method order puts it after every
 * unannotated test.
 */
package de.cybenix.semspect.server.core.action;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.cybenix.input.source.RDFInput;
import de.cybenix.rdf.PassMode;
import de.cybenix.rdf.TripleFilter;
import de.cybenix.semspect.server.backend.rdf.DatabaseContext;
import de.cybenix.semspect.server.backend.rdf.configuration.AppConfigFactory;
import de.cybenix.semspect.server.backend.rdf.configuration.SemStoresConfiguration;
import de.cybenix.semspect.server.backend.rdf.context.PeopleServer;
import de.cybenix.semspect.server.backend.rdf.service.PayloadResolverImpl;
import de.cybenix.semspect.server.core.context.AccessMode;
import de.cybenix.semspect.server.core.context.ContextRegistry;
import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.core.context.SessionParameters;
import de.cybenix.semspect.server.core.error.BackendNotOutOfSyncException;
import de.cybenix.semspect.server.core.error.BadRequestException;
import de.cybenix.semspect.server.core.error.InvalidLicenseException;
import de.cybenix.semspect.server.core.error.NotFoundException;
import de.cybenix.semspect.server.core.error.SessionLimitException;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.SessionDTO;
import de.cybenix.semspect.server.core.model.database.Status;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.GetFullIdentifierDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.RenderedIdentifierPayloadDTO;
import de.cybenix.semspect.server.core.registry.ServerSettings;
import de.cybenix.semspect.server.core.request.BackendDataVersionAction;
import de.cybenix.semspect.server.core.session.MapSessionManager;
import de.cybenix.semspect.server.core.session.SessionManager;
import de.cybenix.semspect.store.exploration.StoreBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 4 (sessions), 16 (reload, reload configuration) and 17 (identifiers), begun behind the licence check. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ServerJobsTest {

    /**
     * Base IRI for every example term the tests resolve, render or write into the Turtle file.
     */
    static final String EX = "http://example.org/";

    @TempDir
    static Path dir;
    static PeopleServer server;

    @BeforeAll
    static void start() throws Exception {
        // The extra argument lets example.org be a redirect target, which the render assertions
        // for example.org terms depend on.
        server = new PeopleServer(dir, "--semspect.core.payloadResolution.allowedRedirectDomains[0]=example.org");
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    /** As the server context builds the session manager for a licence with a server limit, here 2. */
    @Test
    void sessionsAreOpenedRefreshedAndClosedUnderTheServerLimit() {
        // Reads the licence from the registry's current context, so this test needs the server
        // context that the reload test later clears.
        var licence = ContextRegistry.getInstance().getSemSpect().getDatabaseService().getConfiguration().getLicense();
        // A server limit of 2 lets the third open fail, while the timing values come from the
        // licence.
        SessionManager sessions = MapSessionManager.create(2, licence.getInitialKeepAlive(),
                licence.getSessionKeepAliveMinutes(), licence.getWarnBeforeSessionExpirationMinutes());
        SessionDTO first = (SessionDTO) new SessionOpenAction(sessions).execute();
        SessionDTO second = (SessionDTO) new SessionOpenAction(sessions).execute();
        assertNotEquals(first.getSessionId(), second.getSessionId());
        assertTrue(first.getSessionId().startsWith("semspect_session_"), first.getSessionId());
        // The timeout fields report minutes, 15 and 3, while the expiry below is counted in
        // seconds.
        assertEquals(15, first.getSessionTimeout());
        assertEquals(3, first.getWarnBeforeSessionTimeout());
        // A new session gets only the short initial keep-alive; the window from 56 to 60 seconds
        // allows for elapsed test time.
        assertTrue(first.getSessionExpiresInSeconds() > 55 && first.getSessionExpiresInSeconds() <= 60, first.toString());
        // Both slots are taken, so a third open is refused rather than evicting a live session.
        assertThrows(SessionLimitException.class, () -> new SessionOpenAction(sessions).execute());

        // Refreshing keeps the same id and extends its life to the full 15 minutes, that is more
        // than 895 of 900 seconds.
        SessionDTO refreshed = (SessionDTO) new SessionRefresh(ModelFactory.sessionIdentifierOf(first.getSessionId()), sessions).execute();
        assertEquals(first.getSessionId(), refreshed.getSessionId());
        assertTrue(refreshed.getSessionExpiresInSeconds() > 15 * 60 - 5, refreshed.toString());

        var closed = ModelFactory.sessionIdentifierOf(second.getSessionId());
        // Deleting the workspace closes the session, returns the EMPTY object and frees one slot.
        assertEquals(DataTransferObject.EMPTY, new WorkspaceDeletionAction(closed, sessions).execute());
        // The freed slot is taken by a new id, not by reusing the closed one.
        SessionDTO third = (SessionDTO) new SessionOpenAction(sessions).execute();
        assertNotEquals(second.getSessionId(), third.getSessionId());
        // the closed session is gone: refreshing it would start it again, and no slot is left
        assertThrows(SessionLimitException.class, () -> new SessionRefresh(closed, sessions).execute());
    }

    /** A full manager makes room by closing the expired sessions; an unknown id is started when there is room. */
    @Test
    void expiredSessionsGiveTheirSlotToNewOnes() throws Exception {
        // With one slot and every keep-alive set to zero, each session counts as expired as soon
        // as time has passed.
        SessionManager sessions = MapSessionManager.create(1, 0, 0, 0);
        SessionDTO expired = (SessionDTO) new SessionOpenAction(sessions).execute();
        // The sleep lets the clock move past the zero keep-alive, so opening the second session
        // can close the first.
        Thread.sleep(5);
        SessionDTO next = (SessionDTO) new SessionOpenAction(sessions).execute();
        assertNotEquals(expired.getSessionId(), next.getSessionId());
        Thread.sleep(5);
        var unknown = ModelFactory.sessionIdentifierOf("semspect_session_unknown");
        // The unknown id is started under the id the caller gave, because the only other session
        // has expired by now.
        assertEquals(unknown.asString(), ((SessionDTO) new SessionRefresh(unknown, sessions).execute()).getSessionId());
    }

    /** A session parameter put through a supplier reads back as the supplied value. */
    @Test
    void aSuppliedSessionParameterReadsAsItsValue() {
        // putSupplier returns the parameters, so the supplier's 20L is read straight back through
        // getMaxObjects.
        assertEquals(20, SessionParameters.create().putSupplier(SessionParameters.MAX_OBJECTS, () -> 20L).getMaxObjects());
    }

    /** The identifier actions' lines over the user's server settings; data identifiers from a store that holds them. */
    @Test
    void identifiersResolveToStoredTermsAndRenderByTheUrlPolicy() throws Exception {
        // Each call runs a read-access action on the full-identifier route; the lambda receives
        // the server's operations and returns the action that server.run executes.
        Function<String, Object> resolve = name -> server.run(AccessMode.READ, RouteName.GET_FULL_IDENTIFIER, p -> {
            ServerSettings resolver = p.serverSettings();
            return () -> new GetFullIdentifierDTO(resolver.resolveName(name));
        });
        // A stored IRI resolves to itself, while the two failures below separate malformed input
        // from an unknown term.
        assertEquals(EX + "alice", ((GetFullIdentifierDTO) resolve.apply(EX + "alice")).getResolvedValue());
        assertThrows(BadRequestException.class, () -> resolve.apply("Alice"));
        assertThrows(NotFoundException.class, () -> resolve.apply(EX + "nobody"));
        // Rendering goes through the same server path, and DefaultActionFactory applies the URL
        // policy.
        Function<String, Object> render = name -> server.run(AccessMode.READ, RouteName.GET_RENDERED_IDENTIFIER, p -> {
            ServerSettings resolver = p.serverSettings();
            return () -> DefaultActionFactory.renderIdentifier(resolver, name);
        });
        // The example.org term becomes a redirect to its own IRI, which the start argument allows.
        assertEquals(EX + "berlin", ((RenderedIdentifierPayloadDTO) render.apply(EX + "berlin")).getRedirectUrl());
        // redirects go only to the configured domains
        assertThrows(BadRequestException.class, () -> render.apply("http://www.w3.org/2000/01/rdf-schema#Class"));

        // One subject gets four photo literals: a base64 PNG, a percent-encoded GIF, a text
        // payload and a PNG header with no data part.
        Path photos = Files.writeString(dir.resolve("photos.ttl"), "<" + EX + "alice> <" + EX + "photo> "
                + "\"data:image/png;base64,iVBORw0KGgo=\" , \"data:image/gif,GIF89a%21\" , \"data:text/plain,hi\" , \"data:image/png;base64\" .");
        // The store is built in one pass over all triples and closed before its path is loaded
        // again below.
        StoreBuilder.buildStore(RDFInput.fromPath(photos), dir.resolve("photos"), PassMode.ONE_PASS, TripleFilter.ALL_TRIPLES).close();
        var config = server.context.getBean(SemStoresConfiguration.class).getDatabases().get(0);
        // This builds a READY DatabaseContext on the new store with the first configured
        // database's settings, so the render checks use this store rather than the server's.
        ServerSettings resolver = PayloadResolverImpl.of(new DatabaseContext(StoreBuilder.loadStoreFromPath(dir.resolve("photos")),
                0, server.context.getBean(AppConfigFactory.class).create(config), Status.READY, 0, new HashMap<>()));
        // A base64 image data URL is served inline with the header's MIME type and the decoded
        // bytes.
        RenderedIdentifierPayloadDTO png = DefaultActionFactory.renderIdentifier(resolver, "data:image/png;base64,iVBORw0KGgo=");
        assertFalse(png.isRedirect());
        assertEquals("image/png", png.getMimeType());
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10}, png.getBytes());
        // Without base64 the payload is percent-decoded, so %21 becomes "!".
        RenderedIdentifierPayloadDTO gif = DefaultActionFactory.renderIdentifier(resolver, "data:image/gif,GIF89a%21");
        assertEquals("image/gif", gif.getMimeType());
        assertEquals("GIF89a!", new String(gif.getBytes()));
        // A non-image type and a data URL lacking a comma and payload are both rejected as bad
        // requests.
        assertThrows(BadRequestException.class, () -> DefaultActionFactory.renderIdentifier(resolver, "data:text/plain,hi"));
        assertThrows(BadRequestException.class, () -> DefaultActionFactory.renderIdentifier(resolver, "data:image/png;base64"));
    }

    /** Last: the reloads drop the contexts, and a new one is built only behind the licence check. */
    @Test
    @Order(Integer.MAX_VALUE)
    void reloadDropsTheUsersContextAndReloadConfigurationTheServerContext() throws Exception {
        // The live map is kept to watch for changes, and a copy is taken to compare against.
        var contexts = ContextRegistry.getInstance().getContexts();
        var opened = Map.copyOf(contexts);
        assertEquals(1, opened.size());
        // With false and unchanged data the reload is refused; the exception carries state "0" and
        // no context is dropped.
        var unchanged = assertThrows(BackendNotOutOfSyncException.class, () -> server.run(AccessMode.READ_WRITE,
                BackendDataVersionAction.INITIALIZE_BACKEND_DATA_VERSION, RouteName.RELOAD, ops -> new ReloadActionImpl(false, ops)));
        assertEquals("0", unchanged.getState().asString());
        assertEquals(opened, contexts);

        // With true the user's context is dropped, and building a new one fails at the licence
        // check.
        assertThrows(InvalidLicenseException.class, () -> server.run(AccessMode.READ_WRITE,
                BackendDataVersionAction.INITIALIZE_BACKEND_DATA_VERSION, RouteName.RELOAD, ops -> new ReloadActionImpl(true, ops)));
        assertTrue(contexts.isEmpty());
        // After the failed rebuild, the init endpoint reports the invalid licence.
        assertTrue(server.send("GET", "/init", null).body().contains("license_invalid"));

        // Reloading the configuration under a server transaction clears the server context, so
        // getSemSpect returns null.
        server.run(AccessMode.SERVER_TRANSACTION_WRITE, BackendDataVersionAction.INITIALIZE_BACKEND_DATA_VERSION,
                RouteName.RELOAD_CONFIG, ClearContextAction::new);
        assertNull(ContextRegistry.getInstance().getSemSpect());
    }
}
