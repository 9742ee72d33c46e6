/*
 * Builds and holds the shared services. The static create assembles them in a fixed order: the
 * default and YAML converters first. Next comes the license service, read from the license file
 * named in a first configuration load. Then the configuration service is loaded again now that
 * license presence is known, and translations come last. The session policy is built lazily on
 * first request, and the two persistent stores are opened on each getter call.
 */
package de.cybenix.semspect.server.core.instance;

import de.cybenix.semspect.server.core.SemspectPaths;
import de.cybenix.semspect.server.core.serialization.JsonConverter;
import de.cybenix.semspect.server.core.serialization.ObjectConverter;
import de.cybenix.semspect.server.core.serialization.config.validation.ConfigOption;
import de.cybenix.semspect.server.core.model.BackendType;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.MapDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.service.configuration.ConfigurationService;
import de.cybenix.semspect.server.core.service.configuration.ConfigurationServices;
import de.cybenix.semspect.server.core.license.LicenseService;
import de.cybenix.semspect.server.core.service.license.LicenseServices;
import de.cybenix.semspect.server.core.license.LicenseServiceImpl;
import de.cybenix.semspect.server.core.service.persistence.PersistentStore;
import de.cybenix.semspect.server.core.service.persistence.PersistentStores;
import de.cybenix.semspect.server.core.service.persistence.StoreLoader;
import de.cybenix.semspect.server.core.service.persistence.StoreLoaders;
import de.cybenix.semspect.server.core.service.session.LimitedSessionPolicy;
import de.cybenix.semspect.server.core.service.session.SessionPolicy;
import de.cybenix.semspect.server.core.service.session.UnlicensedSessionPolicy;
import de.cybenix.semspect.server.core.service.session.UnlimitedSessionPolicy;
import de.cybenix.semspect.server.core.service.translation.BundleTranslations;
import de.cybenix.semspect.server.core.service.translation.Translations;
import de.cybenix.utils.base.lazy.Lazies;
import de.cybenix.utils.base.lazy.Lazy;

import java.io.File;

public class ServicesImpl implements Services {
	private final ObjectConverter config;
	private final JsonConverter sessionManager;
	private final ConfigurationService database;
	private final LicenseService licenseService;
	/**
	 * Lazy because field initializers run before the constructor body. An eager
	 * createSessionPolicy would read licenseService and database while they are still null.
	 */
	private final Lazy<SessionPolicy> sessionPolicy = Lazies.of(this::createSessionPolicy);
	private final Translations translations;
	private final BackendType settings;

	public ServicesImpl(ObjectConverter config, JsonConverter sessionManager, ConfigurationService database, LicenseService licenseService, Translations translations, BackendType settings) {
		this.config = config;
		this.sessionManager = sessionManager;
		this.database = database;
		this.licenseService = licenseService;
		this.translations = translations;
		this.settings = settings;
	}

	public static Services create(final BackendType settings) {
		final var config = ObjectConverter.getDefault();
		final var sessionManager = ObjectConverter.getYaml();
		// The license service must exist first, because createDatabase asks it whether a license
		// is present.
		final var licenseService = createLicenseService(sessionManager);
		final var database = createDatabase(sessionManager, licenseService);
		final var translations = new BundleTranslations("semspect_translations");

		return new ServicesImpl(config, sessionManager, database, licenseService, translations, settings);
	}

	static ConfigurationService createDatabase(final JsonConverter sessionManager, final LicenseService licenseService) {
		// Passes whether the license service holds a license, so this load differs from the one in
		// createLicenseService.
		return ConfigurationServices.load(
				SemspectPaths.configPath,
				SemspectPaths.facetsPath,
				SemspectPaths.dossierPath,
				licenseService.getLicense().isPresent(),
				sessionManager,
				ConfigOption.TRY_CORRECT_VALUES);
	}

	/**
	 * Loads the configuration once, with true where createDatabase passes license presence. Only
	 * the license file path is read from it; that configuration object is not kept.
	 */
	static LicenseService createLicenseService(final JsonConverter sessionManager) {
		return LicenseServices.fromFile(ConfigurationServices.load(
				SemspectPaths.configPath,
				SemspectPaths.facetsPath,
				SemspectPaths.dossierPath,
				true,
				sessionManager,
				ConfigOption.TRY_CORRECT_VALUES
		).getConfiguration().getLicense().getFile());
	}

	@Override
	public ObjectConverter getConfig() {
		return config;
	}

	@Override
	public Translations getTranslations() {
		return translations;
	}

	@Override
	public JsonConverter getSessionManager() {
		return sessionManager;
	}

	@Override
	public ConfigurationService getDatabase() {
		return database;
	}

	@Override
	public LicenseService getLicenseService() {
		return licenseService;
	}

	@Override
	public PersistentStore<MapDTO<ListDTO<CustomCategoryDefinitionDTO>>> getPathsCache() {
		// PersistentStores.open is called on every call, and this class keeps no reference to the
		// result.
		return PersistentStores.open(
				new File(SemspectPaths.getPathsJsonPath()),
				2L,
				createPathsCacheLoader(getConfig())
		);
	}

	@Override
	public PersistentStore<MapDTO<ListDTO<SavedExplorationDTO>>> getTreesCache() {
		return PersistentStores.open(
				new File(SemspectPaths.getTreesJsonPath()),
				2L,
				createTreesCacheLoader(getConfig())
		);
	}

	@Override
	public SessionPolicy getSessionPolicy() {
		return sessionPolicy.get();
	}

	@Override
	public BackendType getSettings() {
		return settings;
	}

	private static StoreLoader<MapDTO<ListDTO<CustomCategoryDefinitionDTO>>> createPathsCacheLoader(ObjectConverter config) {
		// The TypeReference gives the loader the full generic type to read, and MapDTO::new is
		// passed as a map factory.
		return StoreLoaders.create(config, new CustomCategoryTypeRef(), MapDTO::new);
	}

	private static StoreLoader<MapDTO<ListDTO<SavedExplorationDTO>>> createTreesCacheLoader(ObjectConverter config) {
		return StoreLoaders.create(config, new SavedExplorationTypeRef(), MapDTO::new);
	}

	/**
	 * With no license the result is UnlicensedSessionPolicy. If the license has a limit from
	 * getLimitOf, the result is a LimitedSessionPolicy with that limit; otherwise it is an
	 * UnlimitedSessionPolicy. Both licensed policies take their keep-alive and warning settings
	 * from the configuration's license section.
	 */
	private SessionPolicy createSessionPolicy() {
		final var licenseService = getLicenseService();
		final var database = getDatabase();

		return licenseService.getLicense()
				.map(LicenseServiceImpl::getLimitOf)
				.map(limit -> {
					// The configuration is read only when a license exists.
					final var config = database.getConfiguration().getLicense();
					if (limit.isPresent()) {
						return LimitedSessionPolicy.create(
								limit.get(),
								config.getInitialKeepAlive(),
								config.getSessionKeepAliveMinutes(),
								config.getWarnBeforeSessionExpirationMinutes()
						);
					} else {
						return UnlimitedSessionPolicy.create(
								config.getInitialKeepAlive(),
								config.getSessionKeepAliveMinutes(),
								config.getWarnBeforeSessionExpirationMinutes()
						);
					}
				})
				.orElseGet(UnlicensedSessionPolicy::create);
	}
}
