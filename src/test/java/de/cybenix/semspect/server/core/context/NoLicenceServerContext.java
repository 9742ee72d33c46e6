package de.cybenix.semspect.server.core.context;

import de.cybenix.semspect.server.core.CoreSettings;
import de.cybenix.semspect.server.core.json.ConverterFactory;
import de.cybenix.semspect.server.core.json.ObjectConverter;
import de.cybenix.semspect.server.core.license2.LicenseConfig;
import de.cybenix.semspect.server.core.messages.BundleMessageProvider;
import de.cybenix.semspect.server.core.model.BackendType;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.ScopeIdentifier;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Optional;

/**
 * Test helper: the server context as {@link ServerContextImpl#create()} builds it once the licence files are read, over a
 * licence configuration that holds none (they are not in the tree), installed in the process-wide registry so that a
 * test begins behind the start-time check. Every licence check of the program still refuses.
 */
public final class NoLicenceServerContext {

    private NoLicenceServerContext() {
    }

    public static void install(BackendType backend) throws ReflectiveOperationException {
        ObjectConverter converter = ConverterFactory.createBridgeConverter();
        LicenseConfig licence = new NoLicence();
        ServerContext server = new ServerContextImpl(ConverterFactory.createJsonConverter(), converter,
                ServerContextImpl.createDatabaseService(converter, licence), licence,
                new BundleMessageProvider(CoreSettings.TRANSLATION_FILE_NAMES.get(backend)), backend);
        Field field = ContextRegistry.class.getDeclaredField("semSpect");
        field.setAccessible(true);
        field.set(ContextRegistry.getInstance(), server);
    }

    /**
     * What the service initializer does after the licence check: installs the server context without a licence and
     * opens the default user's context on the factory's default database.
     */
    public static void open(ContextFactory<?, ?> factory, BackendType backend) throws ReflectiveOperationException {
        install(backend);
        openContext(factory, factory.getDefaultScope());
    }

    /** What the service initializer does after the licence check: opens the default user's context on the database. */
    public static <DB, S> void openContext(ContextFactory<DB, S> factory, ScopeIdentifier scope) {
        var user = factory.getDefaultUser();
        var key = ModelFactory.scopedIdentifierOf(user, scope);
        var version = factory.computeDataVersion(scope, factory.database);
        var base = factory.registry.getInstances().computeIfAbsent(scope,
                db -> factory.createBaseContext(factory.registry.getSemSpect(), db, factory.getDatabaseSettings(db)));
        base.getRevisionStore().putLocal(user, version);
        base.getRevisionStore().putShared(user, version);
        factory.registry.getContexts().put(key, factory.createServiceContext(scope, key, user, false, base));
    }

    /**
     * Drops every context and the server context, as a factory's dispose does, and the operation registry, which lives
     * as long as the process (the next server records its operations in its own managed directory).
     */
    public static void remove() {
        ContextRegistry registry = ContextRegistry.getInstance();
        registry.getContexts().clear();
        registry.getInstances().clear();
        registry.reset();
        try {
            Field operations = ContextRegistry.class.getDeclaredField("operationManager");
            operations.setAccessible(true);
            operations.set(registry, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The licence configuration without the licence files: no token, and the default token is empty. */
    static class NoLicence implements LicenseConfig {
        public String getDefaultLicenseToken() {
            return "";
        }

        public Optional<String> getLicenseToken() {
            return Optional.empty();
        }

        public String getAllowedJtisRegex() {
            return null;
        }

        public Path getLicenseFile() {
            return Path.of("semspect_license.jwt");
        }
    }
}
