/*
 * Visits filter DTOs and rewrites their field ids in place through the owning TreeStateMigration's
 * migrateFieldId, reporting whether anything changed. A single-column filter is migrated only when
 * its id contains '::'. A multi-column filter sends every id through and rebuilds the list,
 * keeping any id that was not migrated in its original position.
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

class FilterFieldIdMigrator implements FilterVisitor {
    final TreeStateMigration migration;

    FilterFieldIdMigrator(TreeStateMigration migration) {
        this.migration = migration;
    }

    @Override
    public Boolean migrate(AbstractFilterDTO dto){
        return dto.accept(this);
    }

    @Override
    public Boolean migrateMultiColumn(MultiColumnFilterDTO dto) {
        // The rebuilt list keeps the original order and length; each slot holds either the
        // migrated id or the untouched one.
        List<String> list = new ArrayList<>(dto.getFieldId().size());
        boolean changed = false;
        for(String fieldId : dto.getFieldId()){
            Optional<String> newFieldId = migration.migrateFieldId(fieldId);

            if(newFieldId.isPresent()){
                list.add(newFieldId.get());
                changed = true;
            }else{
                list.add(fieldId);
            }
        }
        // The DTO is set only if at least one id changed; for example, with "a" known,
        // ["a::b","c"] becomes ["a","c"] and the method returns true.
        if(changed){
            Logger.debug("Migration was done for filter {} .", dto);
            dto.setFieldId(list);
        }else{
            Logger.debug("No migration was done for filter {}. Nothing to do.", dto);
        }
        return changed;
    }

    @Override
    public Boolean migrateSingleColumn(SingleColumnFilterDTO dto) {
        String fieldId = dto.getFieldId();

        // This repeats the check inside migrateFieldId, so ids without '::' skip that call and its
        // logging.
        if(!fieldId.contains("::")){
            Logger.debug("FieldId ({}) doesn't contain type separator '::'. Nothing to do...",fieldId);
            return false;
        }

        Optional<String> newFieldId = migration.migrateFieldId(fieldId);
        if(newFieldId.isPresent()){
            dto.setFieldId(newFieldId.get());
            return true;
        }
        return false;
    }
}
