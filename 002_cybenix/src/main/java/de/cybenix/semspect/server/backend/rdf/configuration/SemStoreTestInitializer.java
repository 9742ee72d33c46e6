/*
 * Serves the CACHED startup mode by keeping one exploration per indices directory for the life of
 * the JVM. The first request for a directory generates the indices. Later requests reuse that
 * instance after removing every user and each user's custom categories, so a returning caller sees
 * no leftover user state.
 */
package de.cybenix.semspect.server.backend.rdf.configuration;

import de.cybenix.semspect.store.exploration.SemSpectExploration;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.springframework.context.ConfigurableApplicationContext;
import org.tinylog.Logger;

public class SemStoreTestInitializer {

    private static final Map<String, SemSpectExploration> OUTPUT_DIR_TO_SEMSPECT_OBJ_CACHE = new HashMap<>();

    static SemSpectExploration rdfExplorationFromInMemory(Path rdfOutputDirectory, SemStoreGenerationConfig config, ConfigurableApplicationContext context) {
        String key = rdfOutputDirectory.toString();
        if(OUTPUT_DIR_TO_SEMSPECT_OBJ_CACHE.containsKey(key)) {
            Logger.info("Creating rdf connection from cached instance");
            SemSpectExploration rdfExpl = OUTPUT_DIR_TO_SEMSPECT_OBJ_CACHE.get(key);
            // Iterates over a copy of the users, since removeUser changes the collection being
            // walked. Each user's categories are removed first, then the user itself.
            new ArrayList<>(rdfExpl.getUsers()).forEach(n -> {
                n.listCustomCategories().forEach(e -> n.removeCustomCategory(e.getName()));
                rdfExpl.removeUser(n.getName());
            });
        } else {
            Logger.info("Creating new exploration");
            SemSpectExploration o = SemStoreInitializer.generateSemStoreIndices(rdfOutputDirectory, config, context);
            OUTPUT_DIR_TO_SEMSPECT_OBJ_CACHE.put(key, o);
        }
        return OUTPUT_DIR_TO_SEMSPECT_OBJ_CACHE.get(key);
    }
}
