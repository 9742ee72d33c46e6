/*
 * Loads the server configuration together with the facets, dossier and category files, then
 * renders the effective settings and logs them before exiting with code 0. Any failure is logged
 * according to its exception type, followed by a common failure message, and the program exits
 * with code 1.
 */
package de.cybenix.semspect.server;

import de.cybenix.semspect.server.core.ServerPaths;
import de.cybenix.semspect.server.core.b.InitializationException;
import de.cybenix.semspect.server.core.b.ConfigurationException;
import de.cybenix.semspect.server.core.configuration.loading.ConfigLoader;
import de.cybenix.semspect.server.core.settings.rendering.ConfigRenderer;
import de.cybenix.semspect.server.core.settings.rendering.ConfigRendererFactory;
import de.cybenix.semspect.server.core.settings.validation.policy.ErrorPolicy;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.tinylog.Logger;

public class TestConfiguration {

	public static void main(String[] args) {
		try {
			Logger.info("Trying to load configuration");
			// A missing config file stops the program here with exit code 1, before any loader or
			// renderer is created.
			if (!Files.exists(Paths.get(ServerPaths.CONFIG_FILE))) {
				Logger.error(
					"Config file not found. Config file: {}", //
					ServerPaths.CONFIG_FILE);
				System.exit(1);
			}

			// The same renderer is given to the loader and then used to print the loaded
			// configuration.
			ConfigRenderer renderer = ConfigRendererFactory.create();
			Configuration configuration =
				ConfigLoader.load(ServerPaths.CONFIG_FILE, ServerPaths.FACETS_FILE,
					ServerPaths.DOSSIER_FILE, ServerPaths.CATEGORY_FILE, true,
					renderer, ErrorPolicy.THROW_EXCEPTION)
					.getConfiguration();
			
			String conf = renderer.render(configuration);

			Logger.info("Successfully loaded configuration. Effective settings:");
			Logger.info(conf);

			// Exiting here means the shared failure message below is reached only through one of
			// the catch blocks.
			System.exit(0);

		} catch (ConfigurationException e) {
			Logger.error("Encountered following error: {}", e.getMessage());
		} catch (InitializationException e) {
			Logger.error("Encountered following errors: ");
			// Each issue is logged with a zero-based index, so two issues print as Error 0 and
			// Error 1.
			List<?> issues = e.getIssues();
			for (int i = 0; i < issues.size(); i++) {
				Logger.error("Error {}: {}", i, issues.get(i));
			}
		} catch (Throwable t) {
			// Catches anything not handled above, including runtime errors, and logs only the
			// message without a stack trace.
			Logger.error("Encountered error: {}", t.getMessage());
		}
		Logger.error(
			"Was not able to load config file from {}. See errors above. Exiting ...",
			ServerPaths.CONFIG_FILE);
		System.exit(1);

	}
}
