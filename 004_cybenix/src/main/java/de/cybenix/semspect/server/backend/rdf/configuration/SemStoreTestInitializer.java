/*
 * Keeps generated stores in a static map keyed by the output directory's string form, so repeated
 * CACHED startups reuse one in-memory store instead of reindexing. The first request for a
 * directory generates the index in USER mode and caches it; later requests remove each user's
 * categories, then the user, and return the cached store. Paths that differ only in spelling, such
 * as a/b and a/./b, get separate entries because Path.toString does not normalize.
 */
package de.cybenix.semspect.server.backend.rdf.configuration;

import de.cybenix.semspect.store.exploration.ExplorationStore;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.springframework.context.ConfigurableApplicationContext;
import org.tinylog.Logger;

public class SemStoreTestInitializer {
    private static final Map<String, ExplorationStore> OUTPUT_DIR_TO_SEMSPECT_OBJ_CACHE = new HashMap<>();

    static ExplorationStore rdfExplorationFromInMemory(
            CoreConfigurationRDF rdf,
            Path outputDir,
            SemStoreGenerationConfig generationConfig,
            ConfigurableApplicationContext applicationContext) {
        String cacheKey = outputDir.toString();

        // No cache entry existent: generate index from scratch
        if(!OUTPUT_DIR_TO_SEMSPECT_OBJ_CACHE.containsKey(cacheKey)) {
            Logger.info("Creating new exploration");
            ExplorationStore exploration = SemStoreInitializer.generateSemStoreIndices(rdf, outputDir, generationConfig, applicationContext, SemStoreInitializerMode.USER);
            OUTPUT_DIR_TO_SEMSPECT_OBJ_CACHE.put(cacheKey, exploration);
        }

        else {
            Logger.info("Creating rdf connection from cached instance");
            ExplorationStore storedExploration = OUTPUT_DIR_TO_SEMSPECT_OBJ_CACHE.get(cacheKey);

            // Iterate over a copy, since users are removed while iterating
            var users = new ArrayList<>(storedExploration.getUsers());

            users.forEach(user -> {
                // Remove all category instances
                user.getCategories().forEach(category -> {
                    user.removeCategory(category.getName());
                });

                // Remove user itself
                storedExploration.removeUser(user.getName());
            });
        }

        return OUTPUT_DIR_TO_SEMSPECT_OBJ_CACHE.get(cacheKey);
    }
}
