/*
 * Checks that the server configuration loads. It stops early if the config file is missing.
 * Otherwise it loads the file together with the facets and dossier files through ConfigLoader,
 * with exceptions enabled, and logs the effective settings as YAML. The process exits with status
 * 0 after a successful load and 1 otherwise, and each kind of failure is logged in its own way
 * before the shared exit message.
 */
package de.cybenix.semspect.server;

import de.cybenix.semspect.server.core.SemspectPaths;
import de.cybenix.semspect.server.core.configuration.ConfigErrors;
import de.cybenix.semspect.server.core.configuration.ConfigException;
import de.cybenix.semspect.server.core.startup.loader.ConfigLoader;
import de.cybenix.semspect.server.core.serialization.JsonConverter;
import de.cybenix.semspect.server.core.serialization.ObjectConverter;
import de.cybenix.semspect.server.core.serialization.settings.errors.ConfigOption;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.tinylog.Logger;

public class TestConfiguration {

    public static void main(String[] args) {
        try {
            Logger.info("Trying to load configuration");
            if (!Files.exists(Paths.get(SemspectPaths.configPath))) {
                Logger.error("Config file not found. Config file: {}", SemspectPaths.configPath);
                System.exit(1);
            }

            // The YAML converter is handed to the loader and also renders the loaded settings for
            // the log.
            JsonConverter converter = ObjectConverter.getYaml();
            String effectiveConfig = converter.serialize(
                    ConfigLoader.load(SemspectPaths.configPath,
                            SemspectPaths.facetsPath,
                            SemspectPaths.dossierPath,
                            true,
                            converter,
                            ConfigOption.THROW_EXCEPTION
                    ).getSettings()
            );
            Logger.info("Successfully loaded configuration. Effective settings:");
            Logger.info(effectiveConfig);
            System.exit(0);
        } catch (ConfigException e) {
            Logger.error("Encountered following error: {}", e.getMessage());
        } catch (ConfigErrors e) {
            Logger.error("Encountered following errors: ");
            // ConfigErrors carries several problems at once, so each is logged with its zero-based
            // index.
            List<?> errorStrings = e.getErrors();
            for (int i = 0; i < errorStrings.size(); i++) {
                Logger.error("Error {}: {}", i, errorStrings.get(i));
            }
        } catch (Throwable t) {
            Logger.error("Encountered error: {}", t.getMessage());
        }
        // Reached only after one of the catches, because the success path exits inside the try.
        Logger.error("Was not able to load config file from {}. See errors above. Exiting ...", SemspectPaths.configPath);
        System.exit(1);
    }
}
