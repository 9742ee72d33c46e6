/*
 * Rewrites outdated field ids in a tree state's filters in place. migrateTree walks every node's
 * filters and then every expansion's filters, depth first, and passes each through a
 * FilterMigrationVisitor that calls back into migrateFieldId. An id containing '::' is shortened
 * one '::' segment at a time from the right until the DossierPresenter knows the field.
 */
package de.cybenix.semspect.server.core.migration;

import de.cybenix.semspect.server.core.service.dossier.presentation.DossierPresenter;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateExpansionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;

import java.util.Collection;
import java.util.Optional;

import org.tinylog.Logger;

public class TreeStateMigrator implements Transformer<TreeStateNodeDTO, TreeStateNodeDTO> {

    private final DossierPresenter fieldIndex;

    public TreeStateMigrator(DossierPresenter fieldIndex) {
        this.fieldIndex = fieldIndex;
    }

    @Override
    public long getMinPriority() {
        return 0;
    }

    @Override
    public long getMaxPriority() {
        return 1;
    }

    public TreeStateNodeDTO migrateTree(TreeStateNodeDTO root) {
        root.streamDepthFirst()
                .map(TreeStateNodeDTO::getFilter)
                .flatMap(Collection::stream)
                .forEach(this::migrateFilter);

        root.streamExpansionsDepthFirst()
                .map(TreeStateExpansionDTO::getFilter)
                .flatMap(Collection::stream)
                .forEach(this::migrateFilter);

        return root;
    }

    private void migrateFilter(AbstractFilterDTO filter) {
        // A fresh visitor per filter; it holds no state beyond this migrator.
        filter.accept(new FilterMigrationVisitor(this));
    }

    Optional<String> migrateFieldId(String fieldId) {
        Logger.info("Trying to migrate fieldId {}", fieldId);
        if (!fieldId.contains("::")) {
            Logger.info("No migration required for fieldId {}", fieldId);
            return Optional.empty();
        }
        String prefix = fieldId;
        // Example: a::b::c tries a::b, then a; if neither is a known field, the loop ends once no
        // '::' remains and the id is reported as not migratable. The full id itself is never
        // looked up.
        while(prefix.contains("::")) {
            prefix = prefix.substring(0, prefix.lastIndexOf("::"));
            if(fieldIndex.hasField(prefix)) {
                Logger.info("Converted fieldId '{}' to '{}'", fieldId, prefix);
                return Optional.of(prefix);
            }
        }
        Logger.warn("Was not able to migrate fieldId {}", fieldId);
        return Optional.empty();

    }

    @Override
    public TreeStateNodeDTO apply(TreeStateNodeDTO treeStateNodeDTO) {
        return migrateTree(treeStateNodeDTO);
    }
}
