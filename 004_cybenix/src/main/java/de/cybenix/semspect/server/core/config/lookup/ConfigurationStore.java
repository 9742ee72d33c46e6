/*
 * Loads the server, facet, dossier and custom category configuration files once, through load, and
 * then answers lookups from the four parsed objects it keeps in final fields. Each file goes
 * through readConfigurationFile, which parses the file text into the requested type, tags it with
 * its source path and runs a verifier chain on it. A missing file yields an empty Optional, which
 * load replaces with that type's default configuration, while any other file problem raises a
 * ConfigurationException. The per-database getters scan the matching configuration's database list
 * and return the list of the first entry with the given name.
 */
package de.cybenix.semspect.server.core.config.lookup;

import de.cybenix.semspect.server.core.error.ConfigurationException;
import de.cybenix.semspect.server.core.error.InvalidJsonException;
import de.cybenix.semspect.server.core.error.SemspectException;
import de.cybenix.semspect.server.core.json.BaseConverter;
import de.cybenix.semspect.server.core.json.ObjectConverter;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.SourcedConfiguration;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.category.Category;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.dossier.Attribute;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.facet.Database;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.facet.Facet;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.server.Configuration;
import de.cybenix.semspect.server.core.validation.ErrorMode;
import de.cybenix.semspect.server.core.support.verification.FailureMode;
import de.cybenix.semspect.server.core.support.verification.GenericVerifierChain;
import de.cybenix.semspect.server.core.validation.ValidatorFactory;
import de.cybenix.semspect.server.core.support.verification.Verifier;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.tinylog.Logger;

public class ConfigurationStore implements ConfigurationLookup {

    /**
     * Server-wide settings; this holds the default configuration instead of the file's content
     * when load ran without a license.
     */
    private final Configuration configuration;
    private final de.cybenix.semspect.server.core.model.datatransferobject.configuration.facet.Configuration facetConfiguration;
    private final de.cybenix.semspect.server.core.model.datatransferobject.configuration.dossier.Configuration dossierConfiguration;
    private final de.cybenix.semspect.server.core.model.datatransferobject.configuration.category.Configuration categoryConfiguration;

    private ConfigurationStore(Configuration configuration,
                               de.cybenix.semspect.server.core.model.datatransferobject.configuration.facet.Configuration facetConfiguration,
                               de.cybenix.semspect.server.core.model.datatransferobject.configuration.dossier.Configuration dossierConfiguration,
                               de.cybenix.semspect.server.core.model.datatransferobject.configuration.category.Configuration categoryConfiguration) {
        this.configuration = configuration;
        this.facetConfiguration = facetConfiguration;
        this.dossierConfiguration = dossierConfiguration;
        this.categoryConfiguration = categoryConfiguration;
    }

    /**
     * Reads the facet, dossier, category and server files in that order, so the first read that
     * throws stops the load before the later files are read. A missing file falls back to its
     * type's default.
     */
    public static ConfigurationStore load(
            String serverConfigFilePath,
            String facetConfigFilePath,
            String dossierConfigFilePath,
            String customCategoryFilePath,
            boolean isLicensed,
            ObjectConverter objectConverter,
            ErrorMode errorMode) {
        // Facet and dossier files get an empty verifier chain, so they are only parsed and not
        // validated.
        Optional<de.cybenix.semspect.server.core.model.datatransferobject.configuration.facet.Configuration> facetConfig = readConfigurationFile(facetConfigFilePath, objectConverter, GenericVerifierChain.empty(FailureMode.COLLECT_EXCEPTIONS), de.cybenix.semspect.server.core.model.datatransferobject.configuration.facet.Configuration.class);
        Optional<de.cybenix.semspect.server.core.model.datatransferobject.configuration.dossier.Configuration> dossierConfig = readConfigurationFile(dossierConfigFilePath, objectConverter, GenericVerifierChain.empty(FailureMode.COLLECT_EXCEPTIONS), de.cybenix.semspect.server.core.model.datatransferobject.configuration.dossier.Configuration.class);
        Optional<de.cybenix.semspect.server.core.model.datatransferobject.configuration.category.Configuration> categoryConfig = readConfigurationFile(customCategoryFilePath, objectConverter, categoryLoader(errorMode), de.cybenix.semspect.server.core.model.datatransferobject.configuration.category.Configuration.class);
        Optional<Configuration> serverConfig = readConfigurationFile(serverConfigFilePath, objectConverter, serverLoader(errorMode), Configuration.class);
        // The server file is read and verified before this check, so a server file that fails to
        // parse still makes load throw without a license; only a successfully read one is
        // discarded here. With no server file at all, the branch below yields the same default
        // anyway.
        if (!isLicensed && !serverConfig.isEmpty()) {
            // We have a valid Config, but no server license. Just ignore the Configuration
            Logger.warn("No Server License found. Ignoring server configuration: {}", serverConfigFilePath);
            // The other three files are still honoured without a license.
            return new ConfigurationStore(
                    Configuration.defaultConfiguration(),
                    facetConfig.orElseGet(de.cybenix.semspect.server.core.model.datatransferobject.configuration.facet.Configuration::defaultConfiguration),
                    dossierConfig.orElseGet(de.cybenix.semspect.server.core.model.datatransferobject.configuration.dossier.Configuration::defaultConfiguration),
                    categoryConfig.orElseGet(de.cybenix.semspect.server.core.model.datatransferobject.configuration.category.Configuration::defaultConfiguration)
            );
        }

        return new ConfigurationStore(
                serverConfig.orElseGet(Configuration::defaultConfiguration),
                facetConfig.orElseGet(de.cybenix.semspect.server.core.model.datatransferobject.configuration.facet.Configuration::defaultConfiguration),
                dossierConfig.orElseGet(de.cybenix.semspect.server.core.model.datatransferobject.configuration.dossier.Configuration::defaultConfiguration),
                categoryConfig.orElseGet(de.cybenix.semspect.server.core.model.datatransferobject.configuration.category.Configuration::defaultConfiguration)
        );
    }

    /**
     * The server file's verifier is a chain in COLLECT_EXCEPTIONS mode of validators for the
     * config version, unique user and role names, positive keep-alive values and session
     * expiration, each made by a factory bound to the given error mode.
     */
    static Verifier<Configuration, ?> serverLoader(ErrorMode errorMode) {
        ValidatorFactory validatorFactory = new ValidatorFactory(errorMode);
        return GenericVerifierChain.of(FailureMode.COLLECT_EXCEPTIONS, List.of(
                validatorFactory.configVersion(2),
                validatorFactory.userNameUniqueness(),
                validatorFactory.roleNameUniqueness(),
                validatorFactory.initialKeepAlivePositive(),
                validatorFactory.sessionKeepAliveMinutesPositive(),
                validatorFactory.sessionExpirationCheck()));
    }


    /**
     * Custom category files are checked only by the category regex validator, in the same
     * collect-exceptions chain.
     */
    static Verifier<de.cybenix.semspect.server.core.model.datatransferobject.configuration.category.Configuration, ?> categoryLoader(ErrorMode errorMode) {
        ValidatorFactory validatorFactory = new ValidatorFactory(errorMode);
        return GenericVerifierChain.of(FailureMode.COLLECT_EXCEPTIONS, List.of(validatorFactory.categoryRegexCheck()));
    }

    /**
     * Returns empty only when the path does not exist; an existing path that is not a regular file
     * or is unreadable throws a ConfigurationException instead of falling back to defaults.
     */
    static <T extends SourcedConfiguration> Optional<T> readConfigurationFile(String filePath,
                                                                                     BaseConverter objectMapper,
                                                                                     Verifier<T, ? extends SemspectException> verifier,
                                                                                     Class<T> configType
    ) {
        Path file = Paths.get(filePath);

        if (!Files.exists(file)) {
            Logger.info("Configuration file not found. Using default configuration. Configuration file: {}", file);
            return Optional.empty();
        }
        Logger.debug("Configuration file exists.");

        if (!Files.isRegularFile(file)) {
            throw new ConfigurationException("Configuration file is not a regular file. Config file: " + filePath);
        }
        if (!Files.isReadable(file)) {
            throw new ConfigurationException("Configuration file not readable. Config file: " + filePath);
        }

        try {
            // Files.readAllLines drops line terminators, so the lines are joined again with a
            // newline before the whole text goes to the converter; the entire file is held in
            // memory.
            T config = objectMapper.parse(String.join("\n", Files.readAllLines(file)), configType);
            // Set before verify runs, so the object already carries its path when the verifier
            // sees it.
            config.setConfigurationSource(file);
            verifier.verify(config);
            Logger.info("Using configuration file: {}", file.toAbsolutePath());
            return Optional.of(config);
        } catch (InvalidJsonException ex) {
            // Only these two exception types are caught and rewrapped with the file path in the
            // message; anything else thrown by parse or verify propagates as it is.
            throw new ConfigurationException("Error during parsing of file " + file + ". Message: " + ex.getCause().getMessage());
        } catch (IOException e) {
            throw new ConfigurationException("IOException during parsing of file " + file + ". Message: " + e.getMessage());
        }
    }

    @Override
    public Configuration getConfiguration() {
        return configuration;
    }

    @Override
    public List<Facet> getFacets(String databaseName) {
        // Database names are compared case-sensitively; if several entries share a name, only the
        // first one's facets are returned, and an unknown name gives an empty immutable list.
        return this.facetConfiguration.getDatabases().stream().filter(db -> db.getDatabase().equals(databaseName))
                .map(Database::getFacets)
                .findFirst().orElse(Collections.emptyList());
    }

    @Override
    public List<Attribute> getAttributes(String databaseName) {
        // Same first-match lookup as getFacets, over the dossier configuration's databases.
        return this.dossierConfiguration.getDatabases().stream().filter(db -> db.getDatabase().equals(databaseName))
                .map(de.cybenix.semspect.server.core.model.datatransferobject.configuration.dossier.Database::getAttributes)
                .findFirst().orElse(Collections.emptyList());
    }

    @Override
    public List<Category> getCategories(String databaseName) {
        // Same first-match rule, over the category configuration; no match returns an empty list.
        return this.categoryConfiguration.getDatabases().stream().filter(db -> db.getDatabase().equals(databaseName))
                .map(de.cybenix.semspect.server.core.model.datatransferobject.configuration.category.Database::getCategories)
                .findFirst().orElse(Collections.emptyList());
    }
}
