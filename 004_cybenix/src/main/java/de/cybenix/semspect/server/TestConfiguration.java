/*
 * Command-line check that loads the configuration files named in CoreSettings and logs the
 * effective configuration as JSON. It exits with status 0 on success and 1 if the main file is
 * missing or loading fails. Failures are logged by kind: a configuration error by its message, an
 * initialization error issue by issue, and anything else by its message.
 */
package de.cybenix.semspect.server;

import de.cybenix.semspect.server.core.CoreSettings;
import de.cybenix.semspect.server.core.error.InitializationException;
import de.cybenix.semspect.server.core.error.ConfigurationException;
import de.cybenix.semspect.server.core.config.lookup.ConfigurationStore;
import de.cybenix.semspect.server.core.validation.ErrorMode;
import de.cybenix.semspect.server.core.json.ObjectConverter;
import de.cybenix.semspect.server.core.json.ConverterFactory;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.tinylog.Logger;

public class TestConfiguration {
    public static void main(String[] args) {

        try {
            Logger.info("Trying to load configuration");

            // Only the main config file is checked for existence here; the facets, dossier and
            // category paths go straight to the loader.
            if (!Files.exists(Paths.get(CoreSettings.configFilePath))) {
                Logger.error("Config file not found. Config file: {}", CoreSettings.configFilePath);
                System.exit(1);
            }

            ObjectConverter bridge = ConverterFactory.createBridgeConverter();
            var configurationStore = ConfigurationStore.load(CoreSettings.configFilePath, CoreSettings.facetsConfigFilePath, CoreSettings.dossierConfigFilePath,
                    CoreSettings.categoryConfigFilePath,
                    true, bridge, ErrorMode.THROW_EXCEPTION);

            String config = bridge.toJson(configurationStore.getConfiguration());

            Logger.info("Successfully loaded configuration. Effective settings:");
            Logger.info(config);

            // Exiting here keeps the success path from reaching the failure log and exit 1 below.
            System.exit(0);
        } catch (ConfigurationException e) {
            Logger.error("Encountered following error: {}", e.getMessage());
        } catch (InitializationException e) {
            Logger.error("Encountered following errors: ");

            List<?> issues = e.getIssues();
            // Issues are numbered from 0 in the log.
            for (int i = 0; i < issues.size(); i++)
                Logger.error("Error {}: {}", i, issues.get(i));
        } catch (Throwable e) {
            Logger.error("Encountered error: {}", e.getMessage());
        }

        // Reached after any of the three catch branches, so every caught failure ends with status
        // 1.
        Logger.error("Was not able to load config file from {}. See errors above. Exiting ...", CoreSettings.configFilePath);
        System.exit(1);
    }
}
