/*
 * Applies the migrator's field id rewrite to one filter. The visit overloads pick the
 * single-column or multi-column path, and each path returns whether the filter was changed. The
 * only state it holds is the migrator it calls back into.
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

class FilterMigrationVisitor implements FilterVisitor<Boolean> {

  final FieldIdMigrator migrator;

  FilterMigrationVisitor(FieldIdMigrator migrator) {
    this.migrator = migrator;
  }

  public Boolean migrateAnyFilter(AbstractFilterDTO dto) {
    return dto.accept(this);
  }

  /**
   * Keeps the list order and leaves unmatched ids as they were. The list is set back only when at
   * least one id changed; for example, [x::y, z] with x known becomes [x, z] and returns true.
   */
  public Boolean migrateMultiColumn(MultiColumnFilterDTO dto) {
    List<String> fieldIds = new ArrayList<>(dto.getFieldId().size());
    boolean migrated = false;
    for (String fieldId : dto.getFieldId()) {
      Optional<String> migratedId = migrator.migrateFieldId(fieldId);
      if (migratedId.isPresent()) {
        fieldIds.add(migratedId.get());
        migrated = true;
      } else {
        fieldIds.add(fieldId);
      }
    }
    if (migrated) {
      Logger.debug("Migration was done for filter {} .", dto);
      dto.setFieldId(fieldIds);
    } else {
      Logger.debug("No migration was done for filter {}. Nothing to do.", dto);
    }
    return migrated;
  }

  /**
   * The '::' check here returns before migrateFieldId is called, so ids without a separator are
   * skipped with a debug line instead of that method's info logs.
   */
  public Boolean migrateSingleColumn(SingleColumnFilterDTO dto) {
    String fieldId = dto.getFieldId();
    if (!fieldId.contains(
            "::")) {
      Logger.debug("FieldId ({}) doesn't contain type separator '::'. Nothing to do...", fieldId);
      return false; // we cannot migrate id's not containing the type separator
    }
    Optional<String> migratedId = migrator.migrateFieldId(fieldId);
    if (migratedId.isPresent()) {
      dto.setFieldId(migratedId.get());
      return true;
    }
    // An id that has a separator but no known prefix leaves the filter unchanged.
    return false;
  }

  @Override
  public Boolean visit(SingleColumnFilterDTO dto) {
    return migrateSingleColumn(dto);
  }

  @Override
  public Boolean visit(MultiColumnFilterDTO dto) {
    return migrateMultiColumn(dto);
  }

  @Override
  public Boolean visit(AbstractFilterDTO dto) {
    return migrateAnyFilter(dto);
  }

}
