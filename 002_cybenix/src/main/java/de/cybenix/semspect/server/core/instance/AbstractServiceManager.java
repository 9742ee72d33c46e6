/*
 * Base for managers that start, find and stop one service instance per user and database, keeping
 * all state in the shared InstanceRegistry. start first runs checkLicense, whose first successful
 * caller installs the active Services. It then uses ConditionalRunner to build an instance under a
 * per-key lock only if none exists for currentKey. Subclasses supply the user and database keys,
 * the context factories and the batch size. Instances are keyed by the CompositeIdentity built
 * from those two keys.
 */
package de.cybenix.semspect.server.core.instance;

import de.cybenix.semspect.server.core.model.BackendType;
import de.cybenix.semspect.server.core.model.CompositeIdentity;
import de.cybenix.semspect.server.core.model.DatabaseIdentity;
import de.cybenix.semspect.server.core.model.FacetFactory;
import de.cybenix.semspect.server.core.model.PrefixId;
import de.cybenix.semspect.server.core.model.ScopedId;
import de.cybenix.semspect.server.core.model.datatransferobject.InfoDTO;
import de.cybenix.semspect.server.core.serialization.dictionary.Dictionary;
import de.cybenix.semspect.server.core.serialization.dictionary.builder.ConfigOption;
import de.cybenix.semspect.server.core.serialization.dictionary.builder.DictionaryBuilder;
import de.cybenix.semspect.server.core.service.frontend.FrontendService;
import de.cybenix.semspect.server.core.license.LicenseServiceImpl;
import de.cybenix.semspect.server.core.service.translation.MessageSource;
import de.cybenix.utils.common.CollectionUtils;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.eclipse.collections.impl.map.mutable.UnifiedMap;
import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.tinylog.Logger;

public abstract class AbstractServiceManager<DB> {

    static {
        // Runs once when this class is initialized and switches the CollectionUtils map and set
        // factories to Eclipse Collections types.
        CollectionUtils.mapFactory = UnifiedMap::new;
        CollectionUtils.setFactory = UnifiedSet::new;
    }

    protected final DB database;
    protected final InstanceRegistry registry;
    protected final BackendType userContext;
    /**
     * Built with THROW_EXCEPTION and verified by InstanceCreator before each instance is
     * initialized.
     */
    final Dictionary errorHandler = new DictionaryBuilder(ConfigOption.THROW_EXCEPTION).build();

    protected AbstractServiceManager(DB database, BackendType userContext) {
        this.database = database;
        this.userContext = userContext;
        this.registry = InstanceRegistry.getShared();
    }

    /**
     * Returns true when this call created the instance and false when one already existed for the
     * key. The license check runs first, even when no instance is created.
     */
    public boolean start(ParameterStore parameters) {
        checkLicense(parameters);
        return (Boolean) new ConditionalRunner<>(this)
                .whenAbsent()
                .runIfTrue(() -> {
                    InstanceCreator creator = createInstance(
                            parameters.getOrDefault(
                                    ParameterStore.customCategoriesDisabledKey, false
                            )
                    );
                    creator.run();
                    return true;
                })
                .orElse(false);
    }

    /**
     * Double-checked locking: the unlocked null test skips the lock once a context is set. The
     * second test inside the lock lets only one of several racing callers create Services and get
     * true.
     */
    private boolean tryClaimLicense() {
        if (registry.getActiveContext() == null) {
            // limit within class scope
            synchronized (InstanceCreator.class) {
                if (registry.getActiveContext() != null) {
                    return false;
                }
                registry.setActiveContext(ServicesImpl.create(userContext));
            }
            return true;
        } else {
            return false;
        }
    }

    private InstanceCreator createInstance(boolean customCategoriesDisabled) {
        PrefixId dbId = getDbKey();
        ScopedId userId = getUserKey();
        CompositeIdentity key = currentKey();

        return new InstanceCreator(this, dbId, key, userId, customCategoriesDisabled);
    }

    protected abstract ParentContext createParentContext(Services services, PrefixId dbId);

    protected abstract ActionContext createServiceContext(
            PrefixId dbId,
            CompositeIdentity key,
            ScopedId userId,
            boolean customCategoriesDisabled);

    protected abstract InfoDTO.StoreDTO.DetectDataChanges getDetectDataChanges();

    /**
     * Empty both when no instance exists for currentKey and when the stored value is null.
     */
    public Optional<ActionContext> findInstance() {
        return new ConditionalRunner<>(this)
                .whenPresent()
                .runIfTrue(() -> registry.getInstanceMap().get(currentKey()));
    }

    public void resetAll() {
        Logger.debug("Resetting all contexts");
        // The keys are copied first so that stopInstance can remove entries while they are
        // iterated.
        Set<CompositeIdentity> keys = CollectionUtils.copyOf(registry.getInstanceMap().keySet());
        keys.forEach(this::stopInstance);
        registry.getContextMap().clear();
        // Clearing the active context lets the next checkLicense claim it again and log the
        // license info anew.
        registry.setActiveContext(null);
    }

    public boolean stopCurrent() {
        CompositeIdentity key = currentKey();

        return stopInstance(key);
    }

    /**
     * Removes the instance under the same per-key lock that start uses, so a stop cannot
     * interleave with creation for that key; returns false when nothing was stored.
     */
    private boolean stopInstance(CompositeIdentity key) {
        return (Boolean) new ConditionalRunner<>(this, key)
                .whenPresent()
                .runIfTrue(
                        () -> {
                            registry.getInstanceMap().remove(key);
                            return true;
                        })
                .orElse(false);
    }


    public abstract ServiceProvider createOperation(ServiceTransaction transaction, ParameterStore parameters, Route route);

    protected abstract long getBatchSize();

    public void checkLicense(ParameterStore store) {
        boolean claimServer = tryClaimLicense();
        FrontendService authProvider = registry.getActiveContext().getLicenseService();
        // Relies on an active context being set; tryClaimLicense above sets one when none exists.
        MessageSource messages = registry.getActiveContext().getTranslations().sourceFor(store.getLanguage());

        String licenseKey = store.getLicense();

        LicenseServiceImpl licenseService =
                LicenseServiceImpl.create(licenseKey, messages, authProvider);

        // Only the call that claimed the active context logs license info, preferring the server
        // license and falling back to the default one.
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
        LicenseServiceImpl.create(licenseKey, messages, authProvider).getLicense();
    }

    CompositeIdentity currentKey() {
        return FacetFactory.create(getUserKey(), getDbKey());
    }

    protected abstract ScopedId getUserKey();

    protected abstract Set<DatabaseIdentity> getKnownKeys();

    protected abstract PrefixId getDbKey();

    /**
     * A missing or non-numeric "exp" makes Long.parseLong throw; the exception is caught, so the
     * log line shows "unknown". Otherwise exp is read as epoch seconds and printed in the system
     * zone. A missing "reg" entry also logs "unknown".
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
                "This copy of SemSpect is licensed to {} until {}",
                licenseInfo.getOrDefault("reg", registeredTo),
                expiresAt
        );
    }
}
