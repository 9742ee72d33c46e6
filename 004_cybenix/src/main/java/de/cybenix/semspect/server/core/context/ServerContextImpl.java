/*
 * Builds and holds the server-wide services. The static create method detects the backend type,
 * creates the JSON converters, then the license configuration, then the configuration lookup that
 * depends on it, then the message bundles for that backend type. The license check and the session
 * manager come from memoizing suppliers over private factory methods, so they depend on fields the
 * constructor sets. Each file store getter builds a fresh BackupFileStore with a Jackson type
 * reference codec. The session manager is chosen from the license token, or from the default
 * license when no token is present.
 */
package de.cybenix.semspect.server.core.context;

import de.cybenix.semspect.server.core.CoreSettings;
import de.cybenix.semspect.server.core.support.DistributionTypeDetector;
import de.cybenix.semspect.server.core.model.AllowanceDTO;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.BackendType;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.MapDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.server.LicenseConfiguration;
import de.cybenix.semspect.server.core.json.BaseConverter;
import de.cybenix.semspect.server.core.json.ConverterFactory;
import de.cybenix.semspect.server.core.json.ObjectConverter;
import de.cybenix.semspect.server.core.messages.BundleMessageProvider;
import de.cybenix.semspect.server.core.messages.LocalizedMessages;
import de.cybenix.semspect.server.core.config.lookup.ConfigurationLookup;
import de.cybenix.semspect.server.core.config.lookup.ConfigurationStore;
import de.cybenix.semspect.server.core.license2.FileLicenseConfig;
import de.cybenix.semspect.server.core.license2.LicenseConfig;
import de.cybenix.semspect.server.core.license.LicenseAllowances;
import de.cybenix.semspect.server.core.license.LicenseManager;
import de.cybenix.semspect.server.core.filestore.BackupFileStore;
import de.cybenix.semspect.server.core.filestore.Codec;
import de.cybenix.semspect.server.core.filestore.ValueStore;
import de.cybenix.semspect.server.core.filestore.StoreFactory;
import de.cybenix.semspect.server.core.session.MapSessionManager;
import de.cybenix.semspect.server.core.session.NullSessionManager;
import de.cybenix.semspect.server.core.session.SessionManager;
import de.cybenix.semspect.server.core.session.StickySessionManager;
import de.cybenix.semspect.server.core.session.UnlimitedSessionManager;
import de.cybenix.semspect.server.core.validation.ErrorMode;
import de.cybenix.utils.memo.Memoize;
import de.cybenix.utils.memo.ResettableSupplier;

import java.nio.file.Paths;
import java.util.OptionalInt;

public class ServerContextImpl implements ServerContext {

  private final BaseConverter converter;
  private final ObjectConverter objectConverter;
  private final ConfigurationLookup databaseService;
  private final LicenseConfig licenseService;
  /**
   * Field initializers run before the constructor body, so the supplier must not be invoked before
   * userConfig and licenseService are assigned. createLicenseCheck reads both through their
   * getters.
   */
  private final ResettableSupplier<LicenseAllowances> licenseCheck = Memoize.lazy(this::createLicenseCheck);
  /**
   * The same ordering rule holds here, because createSessionService reads licenseService and
   * databaseService.
   */
  private final ResettableSupplier<SessionManager> sessionService = Memoize.lazy(this::createSessionService);
  private final LocalizedMessages userConfig;
  private final BackendType backendType;

  public ServerContextImpl(
    BaseConverter converter,
    ObjectConverter objectConverter,
    ConfigurationLookup databaseService,
    LicenseConfig licenseService,
    LocalizedMessages userConfig,
    BackendType backendType) {
    this.converter = converter;
    this.objectConverter = objectConverter;
    this.databaseService = databaseService;
    this.licenseService = licenseService;
    this.userConfig = userConfig;
    this.backendType = backendType;
  }

  /**
   * The order of steps matters. The license service is created before the configuration lookup,
   * because createDatabaseService asks it whether a license token is present. The translation
   * files are looked up by the detected backend type.
   */
  public static ServerContext create() {
    //init model
    final BackendType serverModel = DistributionTypeDetector.detectType();
    //init services, the database service needs the license service
    final BaseConverter directoryConfig = ConverterFactory.createJsonConverter();
    final ObjectConverter directoryService = ConverterFactory.createBridgeConverter();
    final LicenseConfig licenseService = createLicenseService(directoryService);
    final ConfigurationLookup databaseService = createDatabaseService(directoryService, licenseService);
    final BundleMessageProvider userConfig = new BundleMessageProvider(CoreSettings.TRANSLATION_FILE_NAMES.get(serverModel));

    return new ServerContextImpl(directoryConfig, directoryService, databaseService, licenseService, userConfig, serverModel);
  }


  /**
   * Loads the four configuration files and passes whether a license token is present.
   * ConfigurationStore.load receives that flag, and it differs from the constant true that
   * createLicenseService uses.
   */
  static ConfigurationLookup createDatabaseService(ObjectConverter directoryService, LicenseConfig licenseService) {

    return ConfigurationStore.load(
      CoreSettings.configFilePath,
      CoreSettings.facetsConfigFilePath,
      CoreSettings.dossierConfigFilePath,
      CoreSettings.categoryConfigFilePath,
      licenseService.getLicenseToken().isPresent(),
      directoryService,
      ErrorMode.TRY_CORRECT_VALUES);
  }

  /**
   * Loads the same configuration files a first time only to find the license file path, passing
   * true for the flag because no license service exists yet. The configuration is then loaded
   * again in createDatabaseService.
   */
  static LicenseConfig createLicenseService(ObjectConverter directoryService) {
    //load license configuration
    final ConfigurationLookup configurationStore = ConfigurationStore.load(
      CoreSettings.configFilePath,
      CoreSettings.facetsConfigFilePath,
      CoreSettings.dossierConfigFilePath,
      CoreSettings.categoryConfigFilePath,
      true,
      directoryService,
      ErrorMode.TRY_CORRECT_VALUES);
    // Fails in whatever way FileLicenseConfig.open does if the configured license file is absent
    // or unreadable. This happens before any ServerContextImpl exists.
    return FileLicenseConfig.open(
      configurationStore.getConfiguration().getLicense().getFile());
  }


  @Override
  public BaseConverter getConverter() {
    return converter;
  }

  @Override
  public LocalizedMessages getUserConfig() {
    return userConfig;
  }

  @Override
  public ObjectConverter getObjectConverter() {
    return objectConverter;
  }

  @Override
  public ConfigurationLookup getDatabaseService() {
    return databaseService;
  }

  @Override
  public LicenseConfig getLicenseService() {
    return licenseService;
  }

  @Override
  public LicenseAllowances getLicenseCheck() {
    // Returns the memoized instance, built by createLicenseCheck on the supplier's first
    // evaluation.
    return licenseCheck.get();
  }

  @Override
  public ValueStore<MapDTO<ListDTO<CustomCategoryDefinitionDTO>>> getCustomCategoryFileStore() {
    // A new store object is created on every call over the same paths file, so nothing is cached
    // here. The 2L argument and MapDTO::new go to BackupFileStore.create unchanged.
    return BackupFileStore.create(
      Paths.get(CoreSettings.getPathsJsonPath()),
      2L,
      customCategoryStoreFactory(getConverter()),
      MapDTO::new);
  }

  @Override
  public ValueStore<MapDTO<ListDTO<SavedExplorationDTO>>> getSavedExplorationFileStore() {
    // Same construction as the custom category store, over the trees file and the saved
    // exploration codec.
    return BackupFileStore.create(
      Paths.get(CoreSettings.getTreesJsonPath()),
      2L,
      savedExplorationStoreFactory(getConverter()),
      MapDTO::new);
  }

  @Override
  public ValueStore<MapDTO<ListDTO<FolderDTO>>> getFolderFileStore() {
    // Same construction over the tree folder file and the folder list codec.
    return BackupFileStore.create(
      Paths.get(CoreSettings.getTreesFolderJsonPath()),
      2L,
      folderStoreFactory(getConverter()),
      MapDTO::new);
  }

  @Override
  public SessionManager getSessionService() {
    // The first evaluation runs createSessionService. The chosen manager type then stays fixed for
    // as long as the supplier holds it.
    return sessionService.get();
  }

  @Override
  public BackendType getBackendType() {
    return backendType;
  }


  /**
   * Pairs the converter with a type reference, so decoding yields the generic type instead of raw
   * maps. The two factories below do the same for their DTOs.
   */
  private static Codec<MapDTO<ListDTO<CustomCategoryDefinitionDTO>>> customCategoryStoreFactory(BaseConverter converter) {
    return StoreFactory.createCodec(converter, new CustomCategoryDefinitionTypeRef());
  }

  private static Codec<MapDTO<ListDTO<SavedExplorationDTO>>> savedExplorationStoreFactory(BaseConverter converter) {
    return StoreFactory.createCodec(converter, new SavedExplorationTypeRef());
  }

  private static Codec<MapDTO<ListDTO<FolderDTO>>> folderStoreFactory(BaseConverter converter) {
    return StoreFactory.createCodec(converter, new FolderListTypeReference());
  }


  /**
   * Builds the license check from the messages for Keyword.EMPTY and the license configuration. It
   * is package-private rather than private, unlike createSessionService.
   */
  LicenseAllowances createLicenseCheck() {
    return LicenseManager.create(
      getUserConfig().messagesFor(Keyword.EMPTY),
      getLicenseService());
  }

  /**
   * Picks one of four session managers. For example, a token whose server limit is 5 gives a
   * MapSessionManager capped at 5 that uses the keep-alive and warning minutes from the license
   * configuration. A token without a limit gives an unlimited manager. Without a token, the
   * default license decides.
   */
  private SessionManager createSessionService() {
    //choose the session manager from the license
    final LicenseConfig licensingService = getLicenseService();
    final ConfigurationLookup dbService = getDatabaseService();
    if (licensingService.getLicenseToken().isPresent()) {
      //a server limit in the license token bounds the number of sessions, otherwise sessions are unlimited
      final OptionalInt sessionAllowance = LicenseManager.getServerLimit(licensingService.getLicenseToken().get());
      final LicenseConfiguration licenseConfig = dbService.getConfiguration().getLicense();
      // The keep-alive settings are read from the configuration lookup, not from the token. Only
      // the session count comes from the license.
      if (sessionAllowance.isPresent()) {
        return MapSessionManager.create(
          sessionAllowance.getAsInt(),
          licenseConfig.getInitialKeepAlive(),
          licenseConfig.getSessionKeepAliveMinutes(),
          licenseConfig.getWarnBeforeSessionExpirationMinutes());
      } else {
        return UnlimitedSessionManager.create();
      }
    } else {
      //no license token - the tag of the default license's share allowance decides
      final AllowanceDTO defaultAllowance = LicenseManager.allowanceFor(
        "shareLicense",
        LicenseManager.loadLicense(licensingService.getDefaultLicenseToken(), true));
      // Only the exact tag "sticky" selects sticky sessions. A missing tag or any other value
      // falls through to the null manager.
      if (defaultAllowance.getTag().isPresent() && defaultAllowance.getTag().get().equals("sticky")) {
        return StickySessionManager.create();
      } else {
        return NullSessionManager.create();
      }
    }
  }
}
