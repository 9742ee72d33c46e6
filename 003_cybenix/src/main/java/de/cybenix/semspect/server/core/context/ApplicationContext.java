/*
 * Builds and holds the server's shared services. createContext first finds the distribution from
 * marker classes, then gets the client factory and config reader from Mappers. It opens the
 * license named in the configuration, and only then loads the full configuration, telling it
 * whether a license was found. Most getters return the instances fixed at construction. The
 * license provider and the session manager are deferred through Memoizers.lazy rather than built
 * in the constructor. The three file-backed stores are requested from FileBackedStore.create on
 * every call. Both lazy factories read fields set in the constructor, so they depend on
 * construction having finished.
 */
package de.cybenix.semspect.server.core.context;

import de.cybenix.semspect.server.core.CoreSettings;
import de.cybenix.semspect.server.core.service.configuration.ConfigurationLoader;
import de.cybenix.semspect.server.core.service.configuration.FacetConfigReader;
import de.cybenix.semspect.server.core.persistence.CodecFactory;
import de.cybenix.semspect.server.core.persistence.DataSource;
import de.cybenix.semspect.server.core.persistence.FileBackedStore;
import de.cybenix.semspect.server.core.persistence.FormatCodec;
import de.cybenix.semspect.server.core.license.LicenseManager;
import de.cybenix.semspect.server.core.license.LicenseProvider;
import de.cybenix.semspect.server.core.session.DisabledSessionManager;
import de.cybenix.semspect.server.core.session.LimitedSessionManager;
import de.cybenix.semspect.server.core.session.SessionManager;
import de.cybenix.semspect.server.core.session.StickySessionManager;
import de.cybenix.semspect.server.core.session.UnlimitedSessionManager;
import de.cybenix.semspect.server.core.license2.FileLicense;
import de.cybenix.semspect.server.core.license2.LicenseInfo;
import de.cybenix.semspect.server.core.messages.BundleMessageSource;
import de.cybenix.semspect.server.core.messages.MessageSource;
import de.cybenix.semspect.server.core.json.ClientFactory;
import de.cybenix.semspect.server.core.json.ConfigReader;
import de.cybenix.semspect.server.core.json.Mappers;
import de.cybenix.semspect.server.core.util.validation.config.ErrorMode;
import de.cybenix.semspect.server.core.exception.ServerException;
import de.cybenix.semspect.server.core.model.AllowanceDTO;
import de.cybenix.semspect.server.core.model.DistributionType;
import de.cybenix.semspect.server.core.model.Text;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.MapDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.server.LicenseConfiguration;
import de.cybenix.utils.memo.LazyValue;
import de.cybenix.utils.memo.Memoizers;

import java.io.File;
import java.util.OptionalInt;

import org.tinylog.Logger;

public class ApplicationContext implements ServiceRegistry {
    private final ClientFactory clientFactory;
    private final ConfigReader configReader;
    private final FacetConfigReader database;
    private final LicenseInfo licenseStore;
    /**
     * The factory reads translations and licenseStore through their getters, so get() must not be
     * reached before the constructor has assigned those fields.
     */
    private final LazyValue<LicenseProvider> graphService = Memoizers.lazy(this::createGraphService);
    /**
     * The factory reads both licenseStore and database, so it depends on the license and the full
     * configuration having been loaded by createContext.
     */
    private final LazyValue<SessionManager> sessionPolicy = Memoizers.lazy(this::createSessionPolicy);
    private final MessageSource translations;
    private final DistributionType distributionType;

    public ApplicationContext(ClientFactory clientFactory, ConfigReader configReader, FacetConfigReader database, LicenseInfo licenseStore, MessageSource translations, DistributionType distributionType) {
        this.clientFactory = clientFactory;
        this.configReader = configReader;
        this.database = database;
        this.licenseStore = licenseStore;
        this.translations = translations;
        this.distributionType = distributionType;
    }

    /**
     * The order of steps matters: createDatabase takes the LicenseInfo as input, so the license
     * store has to exist before the main configuration load.
     */
    public static ServiceRegistry createContext() {
        DistributionType distributionType = detectDistributionType();
        ClientFactory clientFactory = Mappers.clientFactory();
        ConfigReader configReader = Mappers.configReader();
        // The license is opened before the configuration is loaded, because the database load
        // below needs to know whether a license is present.
        LicenseInfo licenseStore = createLicenseStore(configReader);
        FacetConfigReader database = createDatabase(configReader, licenseStore);
        // The translations are read from the resource bundle with this base name.
        MessageSource translations = new BundleMessageSource("semspect_translations");
        return new ApplicationContext(clientFactory, configReader, database, licenseStore, translations, distributionType);
    }

    /**
     * The configuration load gets license presence as a flag and runs in TRY_CORRECT_VALUES mode.
     * For example, it receives false when FileLicense found no license.
     */
    static FacetConfigReader createDatabase(ConfigReader configReader, LicenseInfo licenseStore) {
        return ConfigurationLoader.load(CoreSettings.configFilePath, CoreSettings.facetsConfigFilePath, CoreSettings.dossierConfigFilePath, CoreSettings.categoryConfigFilePath, licenseStore.getLicense()
                .isPresent(), configReader, ErrorMode.TRY_CORRECT_VALUES);
    }

    /**
     * The configuration is loaded once here with the flag fixed to true, unlike in createDatabase.
     * Its only use is to read the license file path from the server configuration, which
     * FileLicense.open then opens.
     */
    static LicenseInfo createLicenseStore(ConfigReader configReader) {
        return FileLicense.open(ConfigurationLoader.load(CoreSettings.configFilePath, CoreSettings.facetsConfigFilePath, CoreSettings.dossierConfigFilePath, CoreSettings.categoryConfigFilePath, true, configReader, ErrorMode.TRY_CORRECT_VALUES).getServerConfiguration()
                .getLicense()
                .getFile());
    }

    // The distribution is recognised by marker classes present on the classpath.
    static DistributionType detectDistributionType() {
        // The checks run in a fixed order, so if both marker classes are on the classpath the
        // first one wins and the result is the first type.
        try {
            Class.forName("de.cybenix.semspect.server.neo4japp.DistributionTypeIsNeo4J");
            return DistributionType.NEO4J;
        } catch (ClassNotFoundException ex) {
            Logger.debug("Distribution Type is not neo4j");
        }
        try {
            Class.forName("de.cybenix.semspect.server.app.rdfrest.DistributionTypeIsRDF");
            return DistributionType.RDF;
        } catch (ClassNotFoundException ex) {
            Logger.debug("Distribution Type is not rdf");
        }
        // This is reached only when neither marker class loads, so createContext fails for a build
        // that has no marker.
        throw new ServerException("Unknown distribution type");
    }

    @Override
    public ClientFactory getSchemaService() {
        return this.clientFactory;
    }

    @Override
    public MessageSource getQueryService() {
        return this.translations;
    }

    @Override
    public ConfigReader getConnectionService() {
        return this.configReader;
    }

    @Override
    public FacetConfigReader getDataService() {
        return this.database;
    }

    @Override
    public LicenseInfo getUserService() {
        return this.licenseStore;
    }

    @Override
    public LicenseProvider getDatastoreService() {
        // The first call runs createGraphService, and later calls go through the same LazyValue.
        return this.graphService.get();
    }

    @Override
    public DataSource<MapDTO<ListDTO<CustomCategoryDefinitionDTO>>> getCustomCategoryService() {
        // Unlike the lazy services, this getter calls FileBackedStore.create on each call, with
        // the path read from CoreSettings at that moment. Callers that need one shared store have
        // to keep the returned object.
        return FileBackedStore.create(new File(CoreSettings.getPathsJsonPath()), 2L, categoryStoreFormat(getSchemaService()));
    }

    @Override
    public DataSource<MapDTO<ListDTO<SavedExplorationDTO>>> getSavedExplorationService() {
        return FileBackedStore.create(new File(CoreSettings.getTreesJsonPath()), 2L, explorationStoreFormat(getSchemaService()));
    }

    @Override
    public DataSource<MapDTO<ListDTO<FolderDTO>>> getFolderService() {
        return FileBackedStore.create(new File(CoreSettings.getTreesFolderJsonPath()), 2L, folderStoreFormat(getSchemaService()));
    }

    @Override
    public SessionManager getDatabaseService() {
        return this.sessionPolicy.get();
    }

    @Override
    public DistributionType getDossier() {
        return this.distributionType;
    }

    private static FormatCodec<MapDTO<ListDTO<CustomCategoryDefinitionDTO>>> categoryStoreFormat(ClientFactory clientFactory) {
        // A dedicated type-reference object supplies the nested generic type to the codec, because
        // a class literal cannot carry generic parameters. MapDTO::new is passed as the supplier
        // of the default value.
        return CodecFactory.codecWithDefault(clientFactory, new CustomCategoryTypeReference(), MapDTO::new);
    }

    private static FormatCodec<MapDTO<ListDTO<SavedExplorationDTO>>> explorationStoreFormat(ClientFactory clientFactory) {
        return CodecFactory.codecWithDefault(clientFactory, new SavedExplorationTypeReference(), MapDTO::new);
    }

    private static FormatCodec<MapDTO<ListDTO<FolderDTO>>> folderStoreFormat(ClientFactory clientFactory) {
        return CodecFactory.codecWithDefault(clientFactory, new FolderTypeReference(), MapDTO::new);
    }

    LicenseProvider createGraphService() {
        // The provider is built from the message source bound to Text.EMPTY, together with the
        // license info.
        return LicenseManager.providerFor(this.getQueryService()
                .bind(Text.EMPTY), this.getUserService());
    }

    // With a license: limited sessions if it names a session count, otherwise unlimited.
    // Without one: sticky or disabled sessions, depending on the tag of the shared license allowance.
    private SessionManager createSessionPolicy() {
        LicenseInfo userService = this.getUserService();
        FacetConfigReader dataService = this.getDataService();
        if (userService.getLicense()
                .isPresent()) {
            // An empty result from limitOf selects the unlimited manager below. A present value
            // caps the number of sessions.
            OptionalInt count = LicenseManager.limitOf(userService.getLicense()
                    .get());
            // The keep-alive and warning settings come from the loaded server configuration, not
            // from the license itself.
            LicenseConfiguration license = dataService.getServerConfiguration()
                    .getLicense();
            if (!count.isPresent()) {
                return UnlimitedSessionManager.create();
            }
            // For example, if the license yields a limit of 5, the manager is created with 5 plus
            // the three timing values from the license configuration.
            return LimitedSessionManager.create(
                    count.getAsInt(),
                    license.getInitialKeepAlive(),
                    license.getSessionKeepAliveMinutes(),
                    license.getWarnBeforeSessionExpirationMinutes()
            );
        }
        // With no license, the allowance is read from the license loaded from the default token,
        // with the flag set to true.
        AllowanceDTO sessions = LicenseManager.allowanceFor("shareLicense", LicenseManager.loadLicense(userService.getDefaultToken(), true));
        // The tag must be present and equal "sticky" exactly, since equals is case-sensitive. An
        // absent tag, "Sticky" or any other value falls through to the disabled manager.
        if (sessions.getTag()
                .isPresent() && sessions.getTag()
                .get()
                .equals("sticky")) {
            return StickySessionManager.create();
        }
        return DisabledSessionManager.create();
    }
}
