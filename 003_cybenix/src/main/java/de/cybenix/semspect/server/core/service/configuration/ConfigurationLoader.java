/*
 * Reads four JSON configuration files (server, facet, dossier attribute and custom category),
 * checks each with a validator chain, and keeps the results for lookup by database name. load is
 * the only way to build an instance. It calls parseFile for each file, uses each type's
 * defaultConfiguration when a file is absent, and uses the default server configuration when no
 * server license is present. The three getters then pick one database's entry out of the stored
 * facet, attribute and category configurations.
 */
package de.cybenix.semspect.server.core.service.configuration;

import de.cybenix.semspect.server.core.exception.ConfigurationErrorException;
import de.cybenix.semspect.server.core.exception.InvalidJsonException;
import de.cybenix.semspect.server.core.exception.SemspectException;
import de.cybenix.semspect.server.core.json.ClientFactory;
import de.cybenix.semspect.server.core.json.ConfigReader;
import de.cybenix.semspect.server.core.support.verification.FailureMode;
import de.cybenix.semspect.server.core.validation.Validator;
import de.cybenix.semspect.server.core.validation.ValidatorChain;
import de.cybenix.semspect.server.core.util.validation.config.ErrorMode;
import de.cybenix.semspect.server.core.util.validation.config.Verifiers;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.category.Category;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.dossier.Attribute;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.facet.Database;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.facet.Facet;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.server.Configuration;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.tinylog.Logger;

/**
 * Loads server-, facet-, and attribute-configuration files.
 */
public class ConfigurationLoader implements FacetConfigReader {

    /**
     * None of these four is ever null, because load fills each one either from its file or from
     * that type's defaultConfiguration.
     */
    private final Configuration serverConfig;
    private final de.cybenix.semspect.server.core.model.datatransferobject.configuration.facet.Configuration facetConfig;
    private final de.cybenix.semspect.server.core.model.datatransferobject.configuration.dossier.Configuration dossierConfig;
    private final de.cybenix.semspect.server.core.model.datatransferobject.configuration.category.Configuration categoryConfig;

    /**
     * Private, so every instance comes from load with defaults already substituted for missing
     * files.
     */
    private ConfigurationLoader(
            Configuration serverConfig,
            de.cybenix.semspect.server.core.model.datatransferobject.configuration.facet.Configuration facetConfig,
            de.cybenix.semspect.server.core.model.datatransferobject.configuration.dossier.Configuration dossierConfig,
            de.cybenix.semspect.server.core.model.datatransferobject.configuration.category.Configuration categoryConfig) {
        this.serverConfig = serverConfig;
        this.facetConfig = facetConfig;
        this.dossierConfig = dossierConfig;
        this.categoryConfig = categoryConfig;
    }

    /**
     * Files are parsed in the order facet, attribute, category, server, so an unreadable or
     * invalid earlier file throws ConfigurationErrorException before later files are read. A
     * missing file is not an error; it only leads to that type's default.
     */
    public static ConfigurationLoader load(
            String serverConfigFile,
            String facetConfigFile,
            String propertyAttributesFile,
            String customCategoryFile,
            boolean serverLicensePresent,
            ConfigReader parser,
            ErrorMode errorMode) {

        // The facet and attribute files get a chain with no verifiers added. The category and
        // server files get chains from createCategoryLoader and createServerLoader built with the
        // given errorMode.
        Optional<de.cybenix.semspect.server.core.model.datatransferobject.configuration.facet.Configuration> facetConfig = parseFile(
                facetConfigFile,
                parser,
                ValidatorChain.of(FailureMode.COLLECT_EXCEPTIONS),
                de.cybenix.semspect.server.core.model.datatransferobject.configuration.facet.Configuration.class);
        Optional<de.cybenix.semspect.server.core.model.datatransferobject.configuration.dossier.Configuration> attributeConfig = parseFile(
                propertyAttributesFile,
                parser,
                ValidatorChain.of(FailureMode.COLLECT_EXCEPTIONS),
                de.cybenix.semspect.server.core.model.datatransferobject.configuration.dossier.Configuration.class);

        Optional<de.cybenix.semspect.server.core.model.datatransferobject.configuration.category.Configuration> categoryConfig = parseFile(
                customCategoryFile,
                parser,
                createCategoryLoader(errorMode),
                de.cybenix.semspect.server.core.model.datatransferobject.configuration.category.Configuration.class);

        // The server file is parsed and verified even when the license flag is false, so a broken
        // server file still throws although its contents would then be ignored.
        Optional<Configuration> serverConfig = parseFile(
                serverConfigFile,
                parser,
                createServerLoader(errorMode),
                Configuration.class);

        // License present: the parsed server file is used, or its default. No server file: the
        // default is used without a warning. Only a file that exists without a license reaches the
        // warning below. Example: serverLicensePresent is false and the file exists, which gives
        // the default server configuration and a warning naming the file.
        if (serverLicensePresent || serverConfig.isEmpty()) {
            return new ConfigurationLoader(
                    serverConfig.orElseGet(Configuration::defaultConfiguration),
                    facetConfig.orElseGet(de.cybenix.semspect.server.core.model.datatransferobject.configuration.facet.Configuration::defaultConfiguration),
                    attributeConfig.orElseGet(de.cybenix.semspect.server.core.model.datatransferobject.configuration.dossier.Configuration::defaultConfiguration),
                    categoryConfig.orElseGet(de.cybenix.semspect.server.core.model.datatransferobject.configuration.category.Configuration::defaultConfiguration)
            );
        }

        Logger.warn("No Server License found. Ignoring server configuration: {}", serverConfigFile);
        return new ConfigurationLoader(
                Configuration.defaultConfiguration(),
                facetConfig.orElseGet(de.cybenix.semspect.server.core.model.datatransferobject.configuration.facet.Configuration::defaultConfiguration),
                attributeConfig.orElseGet(de.cybenix.semspect.server.core.model.datatransferobject.configuration.dossier.Configuration::defaultConfiguration),
                categoryConfig.orElseGet(de.cybenix.semspect.server.core.model.datatransferobject.configuration.category.Configuration::defaultConfiguration));
    }

    /**
     * Combines six Verifiers checks in one chain that collects exceptions rather than stopping at
     * the first. errorMode reaches the checks only through the Verifiers instance.
     */
    static Validator<Configuration, ?> createServerLoader(ErrorMode errorMode) {
        Verifiers verify = new Verifiers(errorMode);
        return ValidatorChain.of(FailureMode.COLLECT_EXCEPTIONS, List.of(
                verify.configVersion(2L),
                verify.uniqueUserNames(),
                verify.uniqueRoleNames(),
                verify.initialKeepAlive(),
                verify.sessionKeepAliveMinutes(),
                verify.keepAliveConsistency()));
    }

    /**
     * Same pattern as createServerLoader, with a single check over the category regexes.
     */
    static Validator<de.cybenix.semspect.server.core.model.datatransferobject.configuration.category.Configuration, ?> createCategoryLoader(ErrorMode errorMode) {
        Verifiers verify = new Verifiers(errorMode);
        return ValidatorChain.of(FailureMode.COLLECT_EXCEPTIONS, List.of(
                verify.categoryRegexes()));
    }

    /**
     * Returns empty only when the path does not exist. A path that exists but is not a regular
     * file, or cannot be read, throws ConfigurationErrorException instead of falling back to the
     * default.
     */
    static <T extends de.cybenix.semspect.server.core.model.datatransferobject.configuration.AbstractConfiguration> Optional<T> parseFile(String file, ClientFactory parser, Validator<T, ? extends SemspectException> errorHandler, Class<T> clazz) {
        Path filePath = Paths.get(file);
        if (!Files.exists(filePath)) {
            Logger.info("Configuration file not found. Using default configuration. Configuration file: {}", filePath);
            return Optional.empty();
        }
        Logger.debug("Configuration file exists.");
        if (!Files.isRegularFile(filePath)) {
            throw new ConfigurationErrorException("Configuration file is not a regular file. Config file: " + file);
        }
        if (!Files.isReadable(filePath)) {
            throw new ConfigurationErrorException("Configuration file not readable. Config file: " + file);
        }

        try {
            // Lines are rejoined with "\n", so the parser sees normalised line endings and no
            // trailing newline.
            T config = parser.parse(
                    String.join("\n", Files.readAllLines(filePath)),
                    clazz);
            // The source path is set before verify runs, so the configuration already carries its
            // path when it is checked.
            config.setConfigurationSource(filePath);
            errorHandler.verify(config);
            Logger.info("Using configuration file: {}", filePath.toAbsolutePath());
            return Optional.of(config);
        } catch (InvalidJsonException e) {
            throw new ConfigurationErrorException("Error during parsing of file " + filePath + ". Message: " + e.getCause().getMessage());
        } catch (IOException e) {
            throw new ConfigurationErrorException("IOException during parsing of file " + filePath + ". Message: " + e.getMessage());
        }
    }

    @Override
    public Configuration getServerConfiguration() {
        return serverConfig;
    }

    /**
     * Returns the facets of the first database entry whose name equals the argument, so with
     * duplicate names the earlier entry wins. No match gives an empty unmodifiable list. Example:
     * entries a, b, a and argument "a" give the facets of the first a.
     */
    @Override
    public List<Facet> getFacets(String database) {
        return facetConfig.getDatabases().stream()
                .filter(db -> db.getDatabase().equals(database))
                .map(Database::getFacets)
                .findFirst()
                .orElse(Collections.emptyList());
    }

    /**
     * Same first-match lookup as getFacets, run against the dossier configuration.
     */
    @Override
    public List<Attribute> getAttributes(String database) {
        return dossierConfig.getDatabases().stream()
                .filter(db -> db.getDatabase().equals(database))
                .map(de.cybenix.semspect.server.core.model.datatransferobject.configuration.dossier.Database::getAttributes)
                .findFirst()
                .orElse(Collections.emptyList());
    }

    /**
     * Same lookup for custom categories; a database with no entry gets an empty list, not null.
     */
    @Override
    public List<Category> getCategories(String database) {
        return categoryConfig.getDatabases().stream()
                .filter(db -> db.getDatabase().equals(database))
                .map(de.cybenix.semspect.server.core.model.datatransferobject.configuration.category.Database::getCategories)
                .findFirst()
                .orElse(Collections.emptyList());
    }
}
