package de.cybenix.semspect.server.core.context;

import de.cybenix.semspect.server.core.CoreSettings;
import de.cybenix.semspect.server.core.context.operation.Operation2;
import de.cybenix.semspect.server.core.license.LicenseManager;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.OperationDTO;
import de.cybenix.semspect.server.core.model.RootScope;
import de.cybenix.semspect.server.core.model.ScopeIdentifier;
import de.cybenix.semspect.server.core.model.ScopedIdentifier;
import de.cybenix.semspect.server.core.model.datatransferobject.LicenseDTO;
import de.cybenix.semspect.server.core.validation.Check;
import de.cybenix.semspect.server.core.validation.LicenseExpiryValidator;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.tinylog.Logger;

/**
 * Starts and stops per-instance contexts keyed by user and database in the shared
 * ContextRegistry. Subclasses supply the keys, the contexts and the data version.
 *
 * @param <DB> the source the data version is read from
 * @param <S>  the settings a base context is created from
 */
public abstract class ContextFactory<DB, S> {

    protected final DB database;
    protected final ContextRegistry registry;
    /**
     * ServiceInitializer calls verify() before each initialization.
     */
    final Check verifier = new LicenseExpiryValidator();

    protected ContextFactory(DB database) {
        this.database = database;
        // All factories share one registry, so instances, locks and the server context are
        // process-wide.
        this.registry = ContextRegistry.getInstance();
    }

    /**
     * Under the per-key lock an instance is created only if none exists yet. Returns false when
     * one was already present.
     */
    public boolean start(SessionParameters parameters) {
        registry.getOrCreateSemSpect();
        return (Boolean) new ContextCondition<>(this, parameters)
                .whenAbsent()
                .getIfConditionMet(() -> {
                    createInitializer(parameters).initialize();
                    return true;
                })
                .orElse(false);
    }

    /**
     * Checks the licence of the server. Only the caller that creates the server context logs whose
     * licence it is and until when; every call then loads and verifies the licence, which throws
     * when it is missing, invalid or expired.
     */
    public LicenseDTO getDatabaseInfo(SessionParameters parameters) {
        boolean claimServer = tryClaimServer();
        ServerContext server = registry.getOrCreateSemSpect();
        LicenseManager licenseService =
                LicenseManager.create(server.getUserConfig().messagesFor(parameters.getLanguage()), server.getLicenseService());

        if (claimServer) {
            Logger.debug("Try get server or default license");
            Optional<Map<String, String>> serverLicense = licenseService.getServerLicenseInfo();
            Map<String, String> defaultLicense = licenseService.getDefaultLicenseInfo();
            serverLicense.ifPresentOrElse(
                    this::logLicenseInfo,
                    () -> this.logLicenseInfo(defaultLicense)
            );
        }

        // we will check the license anyway
        return licenseService.getLicense();
    }

    /**
     * True for the one caller that creates the server context.
     */
    private boolean tryClaimServer() {
        if (registry.getSemSpect() == null) {
            synchronized (ContextRegistry.class) {
                if (registry.getSemSpect() != null) {
                    return false;
                }
                registry.getOrCreateSemSpect();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * "exp" is parsed as epoch seconds. A missing or non-numeric value leaves "unknown" instead of
     * failing, and a missing "reg" also shows "unknown".
     */
    private void logLicenseInfo(Map<String, String> licenseInfo) {
        final String registeredTo = "unknown";
        String expiresAt = "unknown";

        try {
            expiresAt = ZonedDateTime
                    .ofInstant(
                            Instant.ofEpochSecond(Long.parseLong(licenseInfo.get("exp"))),
                            ZoneId.systemDefault()
                    ).format(
                            DateTimeFormatter.ISO_ZONED_DATE_TIME
                    );
        } catch (Throwable e) {
            Logger.debug("Was not able to parse expiration. Reason: {}", e);
        }

        Logger.info(
                "This copy is licensed to {} until {}",
                licenseInfo.getOrDefault("reg", registeredTo),
                expiresAt
        );
    }

    /**
     * The instance of a request, looked up under the per-key lock. Empty when none was started.
     */
    public Optional<OperationContext2> findContext(SessionParameters parameters) {
        return new ContextCondition<OperationContext2>(this, parameters)
                .whenPresent()
                .getIfConditionMet(() -> registry.getContexts().get(toInstanceKey(parameters)));
    }

    /**
     * Stops the instance of a request. Returns false when none was started.
     */
    public boolean stop(SessionParameters parameters) {
        return stopInstance(toInstanceKey(parameters));
    }

    private ServiceInitializer createInitializer(SessionParameters parameters) {
        ScopedIdentifier key = toInstanceKey(parameters);

        return new ServiceInitializer(this, key.getScopeId(), key, key.getScope(),
                parameters.getOrDefault(SessionParameters.CUSTOM_CATEGORIES_DISABLED, false));
    }

    /**
     * Keys are copied first, so iteration covers a fixed set while stopInstance removes entries.
     * Clearing the server context afterwards makes the next start create it again.
     */
    public void dispose() {
        Logger.debug("Resetting all contexts");
        Set<ScopedIdentifier> keys = new HashSet<>(registry.getContexts().keySet());
        keys.forEach(this::stopInstance);
        registry.getInstances().clear();
        registry.reset();
    }

    /**
     * Locks on the given key. Returns false when no instance exists under that key.
     */
    private boolean stopInstance(ScopedIdentifier key) {
        return (Boolean) new ContextCondition<>(this, key)
                .whenPresent()
                .getIfConditionMet(() -> {
                    registry.getContexts().remove(key);
                    return true;
                })
                .orElse(false);
    }

    /**
     * The instance key of a request: the default user on the requested database, or on the
     * default database when the request names none.
     */
    ScopedIdentifier toInstanceKey(SessionParameters parameters) {
        return ModelFactory.scopedIdentifierOf(getDefaultUser(),
                parameters.find(SessionParameters.DATASTORE).orElseGet(this::getDefaultScope));
    }

    /**
     * The transfer form of an operation, with the same fields and timestamp format as the stored
     * operations.
     */
    protected static OperationDTO toOperationDTO(Operation2 operation) {
        return new OperationDTO()
                .setOperationId(operation.getId().asString())
                .setTarget(operation.getTarget().asString())
                .setDescription(operation.getDescription())
                .setTimestamp(CoreSettings.TIMESTAMP_FORMAT.format(operation.getTimestamp()))
                .setType(operation.getType().name())
                .setStatus(operation.getStatus().getStatusEnum())
                .setError(operation.getStatus().getError());
    }

    protected DB getVersionSource() {
        return database;
    }

    public abstract RequestContext execute(OperationContext context, SessionParameters parameters, RouteName route);

    protected abstract OperationContext2 createServiceContext(ScopeIdentifier database,
                                                              ScopedIdentifier instanceKey,
                                                              RootScope user,
                                                              boolean customCategoriesDisabled,
                                                              BaseContext baseContext);

    protected abstract BaseContext createBaseContext(ServerContext serverContext, ScopeIdentifier database, S settings);

    protected abstract S getDatabaseSettings(ScopeIdentifier database);

    protected abstract long computeDataVersion(ScopeIdentifier database, DB versionSource);

    protected abstract RootScope getDefaultUser();

    protected abstract ScopeIdentifier getDefaultScope();
}
