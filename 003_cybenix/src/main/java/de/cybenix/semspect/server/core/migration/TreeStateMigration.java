/*
 * Upgrades a saved tree state from version 0 to 1. It walks all nodes and all expansions depth
 * first and rewrites the field ids of every filter they hold, changing the given DTO and returning
 * that same object. Each filter gets its own FilterFieldIdMigrator, which calls back into
 * migrateFieldId. That method shortens a '::'-separated id from the right until the
 * ConnectionDossierBuilder recognises a prefix.
 */
package de.cybenix.semspect.server.core.migration;

import de.cybenix.semspect.server.core.dossier.cache.ConnectionDossierBuilder;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateExpansionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;

import java.util.Collection;
import java.util.Optional;

import org.tinylog.Logger;

public class TreeStateMigration implements Migration<TreeStateNodeDTO,TreeStateNodeDTO>{

    private final ConnectionDossierBuilder resolver;

    public TreeStateMigration(ConnectionDossierBuilder resolver) {
        this.resolver = resolver;
    }

    @Override
    public long getFromVersion(){
        return 0;
    }
    @Override
    public long getToVersion() {
        return 1;
    }

    @Override
    public TreeStateNodeDTO migrate(TreeStateNodeDTO dto) {

        //migrate fieldIds
        dto.streamDepthFirst()
                .map(TreeStateNodeDTO::getFilter)
                .flatMap(Collection::stream)
                .forEach(this::migrateFilter);
        // Expansions carry their own filters, which are walked separately from the node filters.
        dto.streamExpansionsDepthFirst()
                .map(TreeStateExpansionDTO::getFilter)
                .flatMap(Collection::stream)
                .forEach(this::migrateFilter);

        return dto;
    }

    private void migrateFilter(AbstractFilterDTO dto) {
        // A new visitor is created for each filter, and its boolean result is discarded here.
        dto.accept(new FilterFieldIdMigrator(this));
    }

    Optional<String> migrateFieldId(String fieldId) {
        Logger.info("Trying to migrate fieldId {}", fieldId);
        if(!fieldId.contains("::")){
            Logger.info("No migration required for fieldId {}", fieldId);
            return Optional.empty();
        }
        String current = fieldId;
        // strip trailing "::" segments until a known fieldId remains
        while(current.contains("::")){
            current = current.substring(0,current.lastIndexOf("::"));
            if(this.resolver.isKnownFieldId(current)){
                Logger.info("Converted fieldId '{}' to '{}'", fieldId, current);
                return Optional.of(current);
            }
        }
        // Reached when no prefix is known; the callers then leave the id unchanged.
        Logger.warn("Was not able to migrate fieldId {}", fieldId);
        return Optional.empty();
    }

}
