/*
 * Visits a single filter and rewrites its field ids through TreeStateMigrator.migrateFieldId,
 * answering true only when the filter was changed. Multi-column filters are migrated id by id, and
 * single-column filters have their one id replaced.
 */
package de.cybenix.semspect.server.core.migration;

import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.FilterVisitor;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.MultiColumnFilterDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.SingleColumnFilterDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.tinylog.Logger;

class FilterMigrationVisitor implements FilterVisitor<Boolean>{

    final TreeStateMigrator migrator;

    FilterMigrationVisitor(TreeStateMigrator migrator) {
        this.migrator = migrator;
    }

    @Override
    public Boolean acceptFilter(AbstractFilterDTO filter) {
        return filter.accept(this);
    }

    @Override
    public Boolean migrateMultiColumn(MultiColumnFilterDTO filter) {
        // Builds a full replacement list in the original order, keeping unmigrated ids as they are
        // so positions stay aligned, and sets it on the filter only if at least one id changed.
        // Example: [a::b, c] with a known field gives [a, c] and true.
        List<String> replacements = new ArrayList<>(filter.getFieldId().size());
        boolean somethingMigrated = false;
        for (String fieldId : filter.getFieldId()) {
            Optional<String> migrated = migrator.migrateFieldId(fieldId);
            if(migrated.isPresent()) {
                replacements.add(migrated.get());
                somethingMigrated = true;
            } else {
                replacements.add(fieldId);
            }
        }
        if(somethingMigrated) {
            Logger.debug("Migration was done for filter {} .", filter);
            filter.setFieldId(replacements);
        } else {
            Logger.debug("No migration was done for filter {}. Nothing to do.", filter);
        }
        return somethingMigrated;
    }

    @Override
    public Boolean migrateSingleColumn(SingleColumnFilterDTO filter) {
        String fieldId = filter.getFieldId();
        // Ids without the separator are skipped before calling the migrator, which repeats the
        // same check; the multi-column path relies on the migrator's check alone.
        if (!fieldId.contains("::")) {
            Logger.debug("FieldId ({}) doesn't contain type separator '::'. Nothing to do...", fieldId);
            return false;
        }
        Optional<String> replacement = migrator.migrateFieldId(fieldId);
        if (replacement.isPresent()) {
            filter.setFieldId(replacement.get());
            return true;
        }
        return false;
    }
}
